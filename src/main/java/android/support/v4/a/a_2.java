package android.support.v4.a;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Returns the launch intent for a component through an implementation chosen once by platform
 * level.
 */
public class a_2 {

    static interface a_3 {

        public Intent a(ComponentName componentName);
    }

    static class b_2 implements a_3 {

        b_2() {
        }

        @Override
        public Intent a(ComponentName componentName) {
            // Builds the MAIN action with the LAUNCHER category, aimed at exactly the given
            // component.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            return intent;
        }
    }

    static class c extends b_2 {

        c() {
        }

        @Override
        public Intent a(ComponentName componentName) {
            return android.support.v4.a.b_2.a(componentName);
        }
    }

    /**
     * Adds nothing to c, so levels 15 and up behave like 11 to 14.
     */
    static class d extends c {

        d() {
        }
    }

    private static a_3 a;

    public static Intent a(ComponentName componentname) {
        return a.a(componentname);
    }

    static  {
        if (android.os.Build.VERSION.SDK_INT >= 15) {
            a = new d();
        } else
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            a = new c();
        } else {
            a = new b_2();
        }
    }
}
