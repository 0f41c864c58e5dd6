/*
 * Reports whether touch exploration is enabled, read from the system AccessibilityManager service.
 */
package app.dialer;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public abstract class AccessibilityUtils {
    public static boolean isTouchExplorationOn(Context context) {
        AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
        return am.isTouchExplorationEnabled();
    }
}
