/*
 * Phone-auth button that takes the mobile number typed into a LoginFragment and starts Digits
 * authentication with it. All three constructors share init for sizing and font. A click checks
 * the number, stores it on the fragment's driver, then authenticates with a +91 prefix; any other
 * input shows a toast. setFragment must be called before a click.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.zenlero.driver.mg.MGApplication;
import com.zenlero.driver.ui.LoginFragment;

public class ButtonDigitsRegister extends DigitsAuthButton implements View.OnClickListener{
    private LoginFragment fragment;
    public ButtonDigitsRegister(Context context) {
        super(context);
        init(context);
    }

    public ButtonDigitsRegister(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonDigitsRegister(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Skipped in the layout editor preview, so no font asset is loaded there.
        if(!isInEditMode()) {
            // Height 64 is in raw pixels, not density-independent units.
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 64);
            setLayoutParams(layoutParams);
            setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/lato_regular.ttf"));
        }
    }


    @Override
    public void onClick(View v) {
        String mobileNumber =  this.getFragment().getMobileNumber();
        // Exactly ten characters pass; for example 0123456789 is sent as +910123456789, while nine
        // or eleven characters, or null, show the toast.
        if(mobileNumber!=null&& mobileNumber.length()==10){
            this.getFragment().getDriver().setMobile(mobileNumber);
            Digits.authenticate(getFragment().getAuthCallback(),"+91"+mobileNumber);
        }else{
            Toast.makeText(MGApplication.getAppContext(),
                    "Invalid Mobile Number",Toast.LENGTH_SHORT).show();
        }
    }

    public void setFragment(LoginFragment fragment){
        this.fragment = fragment;
    }

    public LoginFragment getFragment(){
        return this.fragment;
    }
}
