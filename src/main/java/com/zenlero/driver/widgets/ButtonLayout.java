/*
 * Button preset to full parent width, a 64-pixel height, a drawable background, the regular Lato
 * font and white text. Every constructor applies these after the superclass has read any XML
 * attributes.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlero.driver.R;

public class ButtonLayout extends Button {

	public ButtonLayout(Context context) {
		super(context);
		init(context);

	}

	public ButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ButtonLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout.LayoutParams layoutParams =
	    		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 64);
	    setLayoutParams(layoutParams);
		// Set in code after super, so it replaces any background given in XML.
		setBackgroundResource(R.drawable.button_background);
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/lato_regular.ttf"));
		setTextColor(context.getResources().getColor(R.color.white));
	}

}
