package com.gallevo;

public final class R {
    public static final class string {
        public static final int common_google_play_services_enable_button=2131230739;
        public static final int common_google_play_services_enable_text=2131230740;
        public static final int common_google_play_services_enable_title=2131230741;
        public static final int common_google_play_services_install_button=2131230742;
        public static final int common_google_play_services_install_text_phone=2131230743;
        public static final int common_google_play_services_install_text_tablet=2131230744;
        public static final int common_google_play_services_install_title=2131230745;
        public static final int common_google_play_services_notification_ticker=2131230746;
        public static final int common_google_play_services_unknown_issue=2131230747;
        public static final int common_google_play_services_unsupported_text=2131230748;
        public static final int common_google_play_services_unsupported_title=2131230749;
        public static final int common_google_play_services_update_button=2131230750;
        public static final int common_google_play_services_update_text=2131230751;
        public static final int common_google_play_services_update_title=2131230752;
        public static final int common_google_play_services_updating_text=2131230753;
        public static final int common_google_play_services_updating_title=2131230754;
        public static final int common_google_play_services_wear_update_text=2131230755;
        public static final int common_open_on_phone=2131230756;
        public static final int common_signin_button_text=2131230757;
        public static final int common_signin_button_text_long=2131230758;

        public string() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int MapAttrs_ambientEnabled=16;
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_liteMode=6;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=7;
        public static final int MapAttrs_uiMapToolbar=15;
        public static final int MapAttrs_uiRotateGestures=8;
        public static final int MapAttrs_uiScrollGestures=9;
        public static final int MapAttrs_uiTiltGestures=10;
        public static final int MapAttrs_uiZoomControls=11;
        public static final int MapAttrs_uiZoomGestures=12;
        public static final int MapAttrs_useViewLifecycle=13;
        public static final int MapAttrs_zOrderOnTop=14;
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
        public static final int[] LoadingImageView = new int[]{R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] MapAttrs = new int[]{R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled, 2130772222, 2130772223, 2130772224, 2130772225, 2130772226, 2130772227};
        public static final int[] SignInButton = new int[]{R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};

        public styleable() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark=2131624334;
        public static final int common_google_signin_btn_text_dark_default=2131623966;
        public static final int common_google_signin_btn_text_dark_disabled=2131623967;
        public static final int common_google_signin_btn_text_dark_focused=2131623968;
        public static final int common_google_signin_btn_text_dark_pressed=2131623969;
        public static final int common_google_signin_btn_text_light=2131624335;
        public static final int common_google_signin_btn_text_light_default=2131623970;
        public static final int common_google_signin_btn_text_light_disabled=2131623971;
        public static final int common_google_signin_btn_text_light_focused=2131623972;
        public static final int common_google_signin_btn_text_light_pressed=2131623973;
        public static final int common_plus_signin_btn_text_dark=2131624336;
        public static final int common_plus_signin_btn_text_dark_default=2131623974;
        public static final int common_plus_signin_btn_text_dark_disabled=2131623975;
        public static final int common_plus_signin_btn_text_dark_focused=2131623976;
        public static final int common_plus_signin_btn_text_dark_pressed=2131623977;
        public static final int common_plus_signin_btn_text_light=2131624337;
        public static final int common_plus_signin_btn_text_light_default=2131623978;
        public static final int common_plus_signin_btn_text_light_disabled=2131623979;
        public static final int common_plus_signin_btn_text_light_focused=2131623980;
        public static final int common_plus_signin_btn_text_light_pressed=2131623981;

        public color() {
        }
    }

    public static final class dimen {

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone=2130837643;
        public static final int common_google_signin_btn_icon_dark=2130837644;
        public static final int common_google_signin_btn_icon_dark_disabled=2130837645;
        public static final int common_google_signin_btn_icon_dark_focused=2130837646;
        public static final int common_google_signin_btn_icon_dark_normal=2130837647;
        public static final int common_google_signin_btn_icon_dark_pressed=2130837648;
        public static final int common_google_signin_btn_icon_light=2130837649;
        public static final int common_google_signin_btn_icon_light_disabled=2130837650;
        public static final int common_google_signin_btn_icon_light_focused=2130837651;
        public static final int common_google_signin_btn_icon_light_normal=2130837652;
        public static final int common_google_signin_btn_icon_light_pressed=2130837653;
        public static final int common_google_signin_btn_text_dark=2130837654;
        public static final int common_google_signin_btn_text_dark_disabled=2130837655;
        public static final int common_google_signin_btn_text_dark_focused=2130837656;
        public static final int common_google_signin_btn_text_dark_normal=2130837657;
        public static final int common_google_signin_btn_text_dark_pressed=2130837658;
        public static final int common_google_signin_btn_text_light=2130837659;
        public static final int common_google_signin_btn_text_light_disabled=2130837660;
        public static final int common_google_signin_btn_text_light_focused=2130837661;
        public static final int common_google_signin_btn_text_light_normal=2130837662;
        public static final int common_google_signin_btn_text_light_pressed=2130837663;
        public static final int common_ic_googleplayservices=2130837664;
        public static final int common_plus_signin_btn_icon_dark=2130837665;
        public static final int common_plus_signin_btn_icon_dark_disabled=2130837666;
        public static final int common_plus_signin_btn_icon_dark_focused=2130837667;
        public static final int common_plus_signin_btn_icon_dark_normal=2130837668;
        public static final int common_plus_signin_btn_icon_dark_pressed=2130837669;
        public static final int common_plus_signin_btn_icon_light=2130837670;
        public static final int common_plus_signin_btn_icon_light_disabled=2130837671;
        public static final int common_plus_signin_btn_icon_light_focused=2130837672;
        public static final int common_plus_signin_btn_icon_light_normal=2130837673;
        public static final int common_plus_signin_btn_icon_light_pressed=2130837674;
        public static final int common_plus_signin_btn_text_dark=2130837675;
        public static final int common_plus_signin_btn_text_dark_disabled=2130837676;
        public static final int common_plus_signin_btn_text_dark_focused=2130837677;
        public static final int common_plus_signin_btn_text_dark_normal=2130837678;
        public static final int common_plus_signin_btn_text_dark_pressed=2130837679;
        public static final int common_plus_signin_btn_text_light=2130837680;
        public static final int common_plus_signin_btn_text_light_disabled=2130837681;
        public static final int common_plus_signin_btn_text_light_focused=2130837682;
        public static final int common_plus_signin_btn_text_light_normal=2130837683;
        public static final int common_plus_signin_btn_text_light_pressed=2130837684;

        public drawable() {
        }
    }

    public static final class layout {
    }

    public static final class integer {
        public static final int google_play_services_version=2131492875;
    }

    public static final class id {
        public static final int adjust_height=2131689528;
        public static final int adjust_width=2131689529;
        public static final int auto=2131689507;
        public static final int dark=2131689545;
        public static final int hybrid=2131689530;
        public static final int icon_only=2131689542;
        public static final int light=2131689546;
        public static final int none=2131689490;
        public static final int normal=2131689486;
        public static final int satellite=2131689531;
        public static final int standard=2131689543;
        public static final int terrain=2131689532;
        public static final int wide=2131689544;
    }

    public static final class attr {
        public static final int ambientEnabled=2130772221;
        public static final int buttonSize=2130772268;
        public static final int cameraBearing=2130772206;
        public static final int cameraTargetLat=2130772207;
        public static final int cameraTargetLng=2130772208;
        public static final int cameraTilt=2130772209;
        public static final int cameraZoom=2130772210;
        public static final int circleCrop=2130772204;
        public static final int colorScheme=2130772269;
        public static final int imageAspectRatio=2130772203;
        public static final int imageAspectRatioAdjust=2130772202;
        public static final int liteMode=2130772211;
        public static final int mapType=2130772205;
        public static final int scopeUris=2130772270;
        public static final int uiCompass=2130772212;
        public static final int uiMapToolbar=2130772220;
        public static final int uiRotateGestures=2130772213;
        public static final int uiScrollGestures=2130772214;
        public static final int uiTiltGestures=2130772215;
        public static final int uiZoomControls=2130772216;
        public static final int uiZoomGestures=2130772217;
        public static final int useViewLifecycle=2130772218;
        public static final int zOrderOnTop=2130772219;
    }
}
