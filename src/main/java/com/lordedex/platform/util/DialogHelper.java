/*
 * Builds alert dialogs with a title, an optional message and optional buttons, but does not show
 * them: the caller must call show on the result. The three public overloads all go through
 * buildDialog and pass null for the arguments they leave out.
 */
package com.lordedex.platform.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

/**
 * Dialog Helper
 */
public class DialogHelper {

    public static AlertDialog createDialog(Context context, String title){
        return buildDialog(context, title, null, null, null);
    }

    public static AlertDialog createDialog(Context context, String title, String message){
        return buildDialog(context, title, message, null , null);
    }

    public static AlertDialog createDialog(Context context, String title, String message, String positiveButtonText){
        return buildDialog(context, title, message,positiveButtonText, null);
    }

    //dismiss(pos), null(neg), noButton(default)
    private static AlertDialog buildDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText){
        // A null button text leaves that button off the dialog.
        AlertDialog.Builder builder;
        // Lollipop and later use the Material light alert theme; older versions use the default
        // theme of the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        if(positiveButtonText != null){
            builder.setPositiveButton(positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the dialog when the positive button is pressed.
                            dialog.dismiss();
                        }
                    });
        }
        if(negativeButtonText != null){
            // The listener does nothing itself, but AlertDialog closes on any button press, so
            // this button just closes the dialog.
            builder.setNegativeButton(negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
        }
        return builder.create();
    }
}
