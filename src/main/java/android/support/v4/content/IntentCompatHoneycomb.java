/*
 * Forwards to the platform's Intent.makeMainActivity, which exists only from level 11, the only
 * levels where IntentCompat calls it.
 */
package android.support.v4.content;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Launch intent for platform levels 11 and up, where the platform builds it itself.
 */
public class IntentCompatHoneycomb {

    public static Intent makeMainActivity(ComponentName componentName) {
        return Intent.makeMainActivity(componentName);
    }
}
