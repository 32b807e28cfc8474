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
        TutorialActivity a = launch(TutorialActivity.class);
        ViewPager pager = a.findViewById(R.id.pager);
        View dots = a.findViewById(R.id.tutorial_pager_indicator);
        for (int i = 1, x = filledDot(dots); i < 6; i++, x = filledDot(dots)) {
            page(pager).performClick();
            await(() -> page(pager) != null);
            assertTrue(filledDot(dots) > x);
        }
        page(pager).findViewById(R.id.tutorial_show_switch).performClick();
        page(pager).performClick();
        assertTrue(a.isFinishing());
        assertNull(nextStarted(launch(MainActivity.class)));
    }

    static View page(ViewPager p) {
        for (int i = 0; i < p.getChildCount(); i++) {
            if (p.getChildAt(i).getLeft() == p.getCurrentItem() * p.getWidth()) return ((ViewGroup) p.getChildAt(i)).getChildAt(0);
        }
        return null;
    }

    static int filledDot(View dots) {
        Bitmap b = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(b));
        String row = "";
        for (int x = 0; x < b.getWidth(); x++) row += b.getPixel(x, b.getHeight() / 2) != 0 ? "#" : ".";
        return row.indexOf("###");
    }
}
