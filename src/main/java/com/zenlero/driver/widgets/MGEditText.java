/*
 * EditText set to the regular Lato font with fixed padding on construction.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MGEditText extends EditText {

	public MGEditText(Context context) {
		super(context);
		init(context);

	}

	public MGEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MGEditText(Context context, AttributeSet attrs,
                      int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
        int leftPadding =15;
        // setPadding replaces all four sides, so XML or background padding becomes left 15, bottom
        // 15 and top and right 0, in pixels.
        this.setPadding(leftPadding, 0, 0, 15);
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/lato_regular.ttf"));
	}

}
