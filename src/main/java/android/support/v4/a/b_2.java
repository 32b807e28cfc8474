package android.support.v4.a;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Launch intent for platform levels 11 and up, where the platform builds it itself.
 */
public class b_2 {

    public static Intent a(ComponentName componentName) {
        return Intent.makeMainActivity(componentName);
    }
}
