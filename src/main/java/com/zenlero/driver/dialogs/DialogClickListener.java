package com.zenlero.driver.dialogs;

import android.content.Context;

/**
 * Receives the button presses of the app's alert dialogs, with the activity the dialog was shown on.
 */
public interface DialogClickListener {

    void onOk(Context activity);

    void onCancel(Context activity);
}
