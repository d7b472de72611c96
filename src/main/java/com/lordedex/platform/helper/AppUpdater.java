/*
 * Shows an upgrade dialog for an AppReleaseInfo and, when the user accepts, either opens a store
 * page or downloads the APK, checks that it is signed like the installed app, and launches the
 * package installer. Outcomes go to an UpdateListener: onDeferred when the user picks Not Now,
 * onDownloadFailed on a download error or a signature mismatch, and onDownloadComplete once the
 * installer has been started. One ProgressDialog field is shared by showProgress, updateProgress
 * and dismissProgress, which hold the same lock. The context field must be set before
 * showUpdateDialog is called, and setListener before any button or download callback runs.
 */
package com.lordedex.platform.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.lordedex.platform.leonidas.mmm.R;
import com.lordedex.platform.model.AppReleaseInfo;
import com.lordedex.platform.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppUpdater
{
    /**
     * Package-private so a subclass in this package can assign it; every dialog, intent, cache
     * path and package lookup here goes through it.
     */
    Context context;
    /**
     * Called without a null check, so it must be set before a Not Now click or a download result
     * arrives.
     */
    private UpdateListener listener;
    /**
     * Null whenever no progress dialog is showing; dismissProgress resets it so that late progress
     * updates are ignored.
     */
    private ProgressDialog progressDialog;

    /**
     * Callbacks for the outcomes of an update attempt; opening a store page reports nothing
     * through it.
     */
    public interface UpdateListener
    {
        void onDownloadComplete();
        void onDownloadFailed(String message);
        void onDeferred();
    }

    public void setListener(UpdateListener listener)
    {
        this.listener = listener;
    }

    /**
     * The dialog cannot be cancelled, so a back press does not close it; a forced update offers
     * only the positive button, an optional one also gets Not Now.
     */
    public void showUpdateDialog(final AppReleaseInfo releaseInfo)
    {
        StringBuilder messageBuilder = new StringBuilder();
        // Example: a forced update with a store URL yields "Update required in the play store. "
        // followed by the full update message.
        if (releaseInfo.getForceUpdate()== true)
            messageBuilder.append("Update required");
        else
            messageBuilder.append("An update is available");

        if (releaseInfo.getStoreUrl() != null)
            messageBuilder.append(" in the play store. ");
        else
            messageBuilder.append(". ");

        messageBuilder.append(releaseInfo.getFullUpdateMessage());

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("App upgrade");
        builder.setCancelable(false);

        builder.setMessage(messageBuilder.toString())
                .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // A store URL takes precedence over a download URL; with neither, the
                        // click only closes the dialog.
                        if (releaseInfo.getStoreUrl() != null)
                            openStore(releaseInfo.getStoreUrl());
                        else if (releaseInfo.getDownloadUrl() != null)
                            downloadUpdate(releaseInfo.getDownloadUrl());
                    }
                });

        if (!releaseInfo.getForceUpdate())
        {
            builder.setNeutralButton("Not Now", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Reachable only for optional updates, since this button is added only when
                    // getForceUpdate is false.
                    listener.onDeferred();
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * A URL carrying an id query parameter opens the store app directly, falling back to the web
     * store page when no activity handles the market scheme.
     */
    private void openStore(String storeUrl)
    {
        // Example: a URL ending in details?id=com.example.app yields com.example.app; without an
        // id parameter this is null.
        String appPackageName = Uri.parse(storeUrl).getQueryParameter("id");
        if (appPackageName != null)
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
            catch (ActivityNotFoundException anfe)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        else
        {
            // With no id parameter the URL is handed, as given, to whatever app handles it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            context.startActivity(i);
        }
    }

    /**
     * Downloads into a freshly named .apk file in the external cache directory, with a progress
     * dialog shown until one of the callbacks fires.
     */
    private void downloadUpdate(String url)
    {
        showProgress();
        Uri downloadUri = Uri.parse(url);
        File apkFile = FileUtils.createRandomFile(context.getExternalCacheDir(), ".apk");
        Uri fileUri = Uri.parse(apkFile.getAbsolutePath());
        DownloadRequest request = new DownloadRequest(downloadUri);
        // A failed download removes the partial file, so only complete downloads reach the
        // signature check.
        request.setDeleteDestinationFileOnFailure(true);
        request.setDestinationURI(fileUri);
        request.setPriority(DownloadRequest.Priority.HIGH);
        request.setDownloadListener(new DownloadStatusListener()
        {
            @Override
            public void onDownloadComplete(int downloadId)
            {
                dismissProgress();
                // The file is deleted and never installed unless its signatures match those of the
                // installed app.
                if (!hasInstalledAppSignature(apkFile))
                {
                    apkFile.delete();
                    listener.onDownloadFailed("The downloaded update could not be verified");
                    return;
                }
                // Completion is reported once the installer has been launched, not when
                // installation finishes.
                installApk(apkFile);
                listener.onDownloadComplete();
            }

            @Override
            public void onDownloadFailed(int downloadId, int errorCode, String message)
            {
                dismissProgress();
                listener.onDownloadFailed(message);
            }

            @Override
            public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress)
            {
                updateProgress(progress);
            }
        });

        // Each call builds its own manager and adds only this request to it.
        ThinDownloadManager downloadManager = new ThinDownloadManager(1);
        downloadManager.add(request);
    }

    /**
     * Returns true only when both the archive and the installed package report at least one
     * signature and the two sets are equal; an unreadable archive, an empty list or a failed
     * lookup gives false.
     */
    private boolean hasInstalledAppSignature(File apkFile)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0)
                return false;
            // Sets ignore order and duplicates: signatures [A, B] and [B, A] match, while [A] and
            // [A, B] do not.
            Set<Signature> archiveSignatures = new HashSet<>(Arrays.asList(archive.signatures));
            Set<Signature> installedSignatures = new HashSet<>(Arrays.asList(installed.signatures));
            return archiveSignatures.equals(installedSignatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens the APK with the package-archive MIME type in a new task, then finishes the hosting
     * screen, which requires context to be an Activity.
     */
    private void installApk(File apkFile)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    synchronized private void showProgress()
    {
        try
        {
            // Replacing any earlier dialog keeps repeated downloads from stacking dialogs; the
            // nested synchronized call re-enters the lock this method already holds.
            if (progressDialog != null)
                dismissProgress();

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("updating");
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {

                }
            });

            progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    synchronized private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    synchronized private void updateProgress(int progress)
    {
        if (progressDialog != null)
        {
            // Example: progress 42 replaces the message with "42%"; updates after dismissal are
            // ignored because the field is null.
            progressDialog.setMessage(String.valueOf(progress) + "%");
        }
    }
}
