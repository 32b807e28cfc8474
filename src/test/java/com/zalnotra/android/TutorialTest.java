/*
 * Walks the tutorial's six pages by tapping, checking through the rendered page indicator that the
 * filled dot moves right each time. It then turns off the show switch on the last page and checks
 * that the main screen no longer starts the tutorial. Native graphics mode makes the indicator
 * draw real pixels.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest extends AppTest {

    @Test
    public void tapsWalkSixPages() {
        prefs.edit().remove("__show_tutorial_key__").commit();
        TutorialActivity activity = launch(TutorialActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        View dots = activity.findViewById(R.id.tutorial_pager_indicator);
        // previousDot is read again after each step, so each page is compared with the one before
        // it.
        for (int i = 1, previousDot = filledDot(dots); i < 6; i++, previousDot = filledDot(dots)) {
            page(pager).performClick();
            await(() -> page(pager) != null);
            assertTrue(filledDot(dots) > previousDot);
        }
        // Turning the switch off on the last page and then tapping finishes the tutorial.
        page(pager).findViewById(R.id.tutorial_show_switch).performClick();
        page(pager).performClick();
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(launch(MainActivity.class)));
    }

    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge equals currentItem times the pager
            // width, and its first child is the page view; null is returned while no child sits
            // there, for example mid-scroll.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
        }
        return null;
    }

    static int filledDot(View dots) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        String row = "";
        // Scans the middle row, writing '#' for any non-transparent pixel, and returns where the
        // first run of three starts, or -1 if there is none; "..###..#" gives 2.
        for (int x = 0; x < bitmap.getWidth(); x++) row += bitmap.getPixel(x, bitmap.getHeight() / 2) != 0 ? "#" : ".";
        return row.indexOf("###");
    }
}
