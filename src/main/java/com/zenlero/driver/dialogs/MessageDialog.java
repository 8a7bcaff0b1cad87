/*
 * Shows the names of the given message options, in list order, as items of an alert dialog on the
 * activity, with a Cancel button that closes it.
 */
package com.zenlero.driver.dialogs;

import android.app.AlertDialog;

import com.zenlero.driver.mg.MGBaseActivity;
import com.zenlero.driver.response.MessageOptionsResponse;

import java.util.ArrayList;

/**
 * Lists the message options for a trip.
 */
public class MessageDialog {

    private final MGBaseActivity activity;
    private final ArrayList<MessageOptionsResponse.MessageOption> messageOptions;
    private final String shareTripID;

    public MessageDialog(MGBaseActivity activity, ArrayList<MessageOptionsResponse.MessageOption> messageOptions, String shareTripID) {
        this.activity = activity;
        this.messageOptions = messageOptions;
        this.shareTripID = shareTripID;
    }

    public void show() {
        // The names are copied into an array because setItems takes an array; an empty option list
        // gives a dialog with only Cancel.
        String[] names = new String[messageOptions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = messageOptions.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, null)
                .setNegativeButton("Cancel", null)
                .show();
    }
}
