/*
 * TextView that applies the italic Lato font from assets in every constructor.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextItalic extends TextView {

    public TextItalic(Context context) {
        super(context);
        init(context);

    }

    public TextItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextItalic(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Runs after super, so it replaces any typeface set through XML.
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/lato_italic.ttf"));
    }

}
