/*
 * Renders SosView and MyTextView with native graphics and checks pixels and text widths. draw lays
 * a view out at 320 by 48 px and paints it into a bitmap. assertDrawnIn then samples fixed points:
 * label pixels anywhere before x 112 and from x 208, line pixels at x 130 and 190, and the grey
 * ball at x 160. MyTextView is checked by comparing measured text widths against a Paint that uses
 * the asset font.
 */
package com.pt.flashlight.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.phonetools.brightest.flashlight.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view) {
        // EXACTLY specs fix the size whatever the layout parameters say, so the sampled
        // coordinates stay valid.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 48);
        Bitmap bitmap = Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean hasColour(Bitmap bitmap, int from, int to, int colour) {
        for (int x = from; x < to; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Pixels are compared exactly, including alpha. Anti-aliased edges never match, so
                // at least one fully painted pixel must exist in the range.
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** In a 320 px row: left label, line 120-140, ball at 160, line 180-200, label from 208. */
    private void assertDrawnIn(SosView view, int colour) {
        Bitmap bitmap = draw(view);
        assertTrue(hasColour(bitmap, 0, 112, colour));
        assertEquals(colour, bitmap.getPixel(130, 22));
        // The ball is opaque grey in every colour the view is given.
        assertEquals(0xFF808080, bitmap.getPixel(160, 24));
        assertEquals(colour, bitmap.getPixel(190, 22));
        assertTrue(hasColour(bitmap, 208, 320, colour));
    }

    @Test
    public void sosViewDrawsLabelsLinesAndBallInItsColour() {
        // Inflating activity_main without an activity still gives each label the attributes from
        // the layout: sosView1 starts as A1 and sosView0 as A2.
        View main = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        int a1 = context.getColor(R.color.A1);
        int a2 = context.getColor(R.color.A2);
        SosView slow = main.findViewById(R.id.sosView1);
        assertDrawnIn(slow, a1);
        assertDrawnIn((SosView) main.findViewById(R.id.sosView0), a2);
        slow.setPaintColor(a2);
        assertDrawnIn(slow, a2);
        // Made in code, with no label attribute: the ball is still drawn.
        assertEquals(0xFF808080, draw(new SosView(context)).getPixel(160, 24));
    }

    @Test
    public void myTextViewTakesTheFontNamedInItsLayoutOrLater() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        MyTextView fromLayout = dialog.findViewById(R.id.exit_queren);
        Paint font = new Paint();
        // The reference width uses the same text size with AGENCYB.TTF loaded from assets. A match
        // within 0.01 shows the layout applied that font.
        font.setTextSize(fromLayout.getTextSize());
        font.setTypeface(Typeface.createFromAsset(context.getAssets(), "AGENCYB.TTF"));
        float width = font.measureText("MEDIUM flashlight");
        assertEquals(width, fromLayout.getPaint().measureText("MEDIUM flashlight"), 0.01f);

        MyTextView later = new MyTextView(context);
        later.setTextSize(0, fromLayout.getTextSize());
        Typeface initial = later.getTypeface();
        // An empty name keeps the very same Typeface object.
        later.setTypeface("");
        assertSame(initial, later.getTypeface());
        // The default typeface must measure differently from the asset font, or the final check
        // would prove nothing.
        assertNotEquals(width, later.getPaint().measureText("MEDIUM flashlight"), 0.01f);
        later.setTypeface("AGENCYB.TTF");
        assertEquals(width, later.getPaint().measureText("MEDIUM flashlight"), 0.01f);
    }
}
