package com.zenlero.driver.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenlero.driver.Globals;
import com.zenlero.driver.mg.MGBaseActivity;

/**
 * Alert dialogs shown on the current activity held in Globals, so callers without a context (timers,
 * request callbacks) can show them too. One dialog is kept for cancelDialog().
 */
public class ShowDialog {

    private static AlertDialog dialog;

    /**
     * Nothing is shown while no activity is registered in Globals.
     */
    public static void showAlertDialog(String title, String message, boolean showCancelButton, boolean showOkButton,
                                       String okText, String cancelText, final DialogClickListener listener) {
        final MGBaseActivity activity = Globals.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);
        if (showOkButton) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    listener.onOk(activity);
                }
            });
        }
        if (showCancelButton) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    listener.onCancel(activity);
                }
            });
        }
        dialog = builder.show();
    }

    public static void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
