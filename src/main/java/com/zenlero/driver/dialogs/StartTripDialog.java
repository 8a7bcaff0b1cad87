package com.zenlero.driver.dialogs;

/**
 * The prompt to start a trip: one button that starts it, and a cancel that closes the prompt.
 */
public class StartTripDialog {

    public static void showAlertDialog(String title, String message, String okText, DialogClickListener listener) {
        ShowDialog.showAlertDialog(title, message, true, true, okText, "Cancel", listener);
    }
}
