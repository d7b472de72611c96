#!/bin/sh
# usage: aapt.sh SRC_MAIN EXPLODED_AARS TARGET
# Makes R (for the app's package and each AAR's package) and TARGET/resources.ap_ from the app's
# manifest and res/ overlaid on the res/ folders of the AARs.
set -e
main=$1; aars=$2; target=$3
mkdir -p "$target/generated-sources/r"
res=""; pkgs=""
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] || continue
  res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
[ -d "$main/assets" ] && assets="-A $main/assets"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$main/AndroidManifest.xml" \
  -S "$main/res" $assets $res -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.lordedex.platform.leonidas.mmm ${pkgs:+--extra-packages ${pkgs#:}} \
  -F "$target/resources.ap_"
