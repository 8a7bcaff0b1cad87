/*
 * TextView that sets the bold Lato font from assets whenever constructed.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextBold extends TextView {

	public TextBold(Context context) {
		super(context);
		init(context);

	}

	public TextBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextBold(Context context, AttributeSet attrs,
                    int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Each instance loads the font asset anew.
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/lato_bold.ttf"));
	}

}
