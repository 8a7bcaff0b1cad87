/*
 * TextView that applies the Desyrel font from assets in every constructor.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextDesyrel extends TextView {

    public TextDesyrel(Context context) {
        super(context);
        init(context);

    }

    public TextDesyrel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextDesyrel(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Runs after super, so it replaces any typeface set through XML.
        setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/desyrel_regular.ttf"));
    }

}
