/*
 * TextView that applies the regular Lato font from assets in every constructor.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextRegular extends TextView {

    public TextRegular(Context context) {
        super(context);
        init(context);

    }

    public TextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextRegular(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Runs after super, so it replaces any typeface set through XML.
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/lato_regular.ttf"));
    }

}
