/*
 * View that paints a filled red circle each time it draws.
 */
package com.zenlero.driver.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawCircle extends View {
    public DrawCircle(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(100);
        p.setColor(Color.RED);

        p.setStyle(Paint.Style.FILL);
        // Centre (75,75) with radius 100 spans -25 to 175 on each axis, so parts above and left of
        // the view origin fall outside the canvas.
        canvas.drawCircle(75, 75, 100, p);

    }

}
