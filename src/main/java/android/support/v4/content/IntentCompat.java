/*
 * Builds an intent that starts a given component as the main launcher activity, through an
 * implementation picked once, in the static initializer, from the running platform level. Callers
 * use only the static makeMainActivity, which forwards to IMPL. Below Honeycomb the intent is put
 * together by hand; from Honeycomb on, the work goes to IntentCompatHoneycomb and so to the
 * platform's own Intent.makeMainActivity.
 */
package android.support.v4.content;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Returns the launch intent for a component through an implementation chosen once by platform
 * level.
 */
public class IntentCompat {

    static interface IntentCompatImpl {

        public Intent makeMainActivity(ComponentName componentName);
    }

    static class IntentCompatImplBase implements IntentCompatImpl {

        IntentCompatImplBase() {
        }

        @Override
        public Intent makeMainActivity(ComponentName componentName) {
            // Builds the MAIN action with the LAUNCHER category, aimed at exactly the given
            // component.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            return intent;
        }
    }

    static class IntentCompatImplHC extends IntentCompatImplBase {

        IntentCompatImplHC() {
        }

        @Override
        public Intent makeMainActivity(ComponentName componentName) {
            return IntentCompatHoneycomb.makeMainActivity(componentName);
        }
    }

    /**
     * Adds nothing to IntentCompatImplHC, so levels 15 and up behave like 11 to 14.
     */
    static class IntentCompatImplIcsMr1 extends IntentCompatImplHC {

        IntentCompatImplIcsMr1() {
        }
    }

    /**
     * The static initializer sets this before any call to makeMainActivity can run, so it is never
     * null when read.
     */
    private static IntentCompatImpl IMPL;

    public static Intent makeMainActivity(ComponentName componentName) {
        return IMPL.makeMainActivity(componentName);
    }

    static  {
        // Levels are tested from the newest down, so each device gets the most specific
        // implementation its level allows.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            IMPL = new IntentCompatImplIcsMr1();
        } else
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new IntentCompatImplHC();
        } else {
            IMPL = new IntentCompatImplBase();
        }
    }
}
