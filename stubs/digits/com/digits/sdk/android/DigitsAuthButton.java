// Stand-in for the Digits SDK's DigitsAuthButton: a plain Button that is its own click listener.
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button whose clicks go to its own onClick, which subclasses override to start a sign-in.
 */
public class DigitsAuthButton extends Button implements View.OnClickListener {

    public DigitsAuthButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public DigitsAuthButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    /**
     * Does nothing here; subclasses decide what a click starts.
     */
    @Override
    public void onClick(View v) {
    }
}
