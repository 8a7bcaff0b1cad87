/*
 * Checks the custom widgets. Each text widget's font must come from a file that exists under
 * fonts/ in the assets. The Digits register button must reject a short number with a toast, and
 * accept a valid one and log in. DrawCircle must paint one filled red circle at fixed coordinates.
 * Fonts and drawing are read back through Robolectric's typeface and canvas shadows.
 */
package com.zenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.zenlero.driver.mg.MGPreferences;
import com.zenlero.driver.ui.HomeFragment;
import com.zenlero.driver.ui.LoginFragment;
import com.zenlero.driver.widgets.ButtonDigitsRegister;
import com.zenlero.driver.widgets.ButtonLayout;
import com.zenlero.driver.widgets.DrawCircle;
import com.zenlero.driver.widgets.MGEditText;
import com.zenlero.driver.widgets.TextBold;
import com.zenlero.driver.widgets.TextDesyrel;
import com.zenlero.driver.widgets.TextItalic;
import com.zenlero.driver.widgets.TextRegular;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

/** The widgets library: fonts from assets, the Digits register button, the drawn circle. */
public class WidgetsTest extends AppTest {

    @Test
    public void textWidgetsTakeTheirFontsFromAssets() throws Exception {
        // Widgets and font names are matched by index. MGEditText and ButtonLayout both use the
        // regular font.
        TextView[] views = {new TextBold(context()), new TextRegular(context()), new TextItalic(context()),
                new TextDesyrel(context()), new MGEditText(context()), new ButtonLayout(context())};
        String[] fonts = {"lato_bold", "lato_regular", "lato_italic", "desyrel_regular", "lato_regular", "lato_regular"};
        for (int i = 0; i < views.length; i++) {
            // The shadow keeps the path the typeface was loaded from, so the family name is the
            // asset path itself.
            String font = ((ShadowTypeface) Shadow.extract(views[i].getTypeface())).getFontDescription().getFamilyName();
            assertEquals("fonts/" + fonts[i] + ".ttf", font);
            // open throws if the file is missing, so this proves each font file is present in the
            // assets.
            assertNotNull(context().getAssets().open(font));
        }
    }

    @Test
    public void digitsRegisterButtonChecksTheNumberThenLogsIn() {
        MainActivity activity = launch();
        LoginFragment login = waitForScreen(activity, LoginFragment.class);
        ButtonDigitsRegister button = new ButtonDigitsRegister(activity);
        button.setFragment(login);
        // A nine-digit number fails the button's check: it shows a toast and does not log in.
        login.setMobileNumber("987654321");
        button.performClick();
        idleFor(0);
        assertEquals("Invalid Mobile Number", ShadowToast.getTextOfLatestToast());

        // The test driver's number passes the check, logs in, opens the home screen and saves that
        // mobile number.
        login.setMobileNumber(DRIVER);
        button.performClick();
        waitForScreen(activity, HomeFragment.class);
        assertEquals(DRIVER, MGPreferences.getDriver().getMobile());
    }

    @Test
    public void drawCircleDrawsARedFilledCircle() {
        // A canvas with no bitmap is enough, because the shadow only records the drawCircle calls.
        Canvas canvas = new Canvas();
        new DrawCircle(context()).draw(canvas);
        // The first recorded circle is centred at 75, 75 with radius 100 and is drawn with a red
        // fill paint.
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(75f, circle.centerX, 0);
        assertEquals(75f, circle.centerY, 0);
        assertEquals(100f, circle.radius, 0);
        assertEquals(Color.RED, circle.paint.getColor());
        assertEquals(Paint.Style.FILL, circle.paint.getStyle());
    }
}
