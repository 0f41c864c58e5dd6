// Stand-in for firebase-crashlytics 17.x CommonUtils.getStringsFileValue (removed in 18.4.2; the rest of
// CommonUtils is used from 18.x): reads a string resource of the app by name.
package crashlytics.common;

import android.content.Context;

public class CommonUtils {
    /** The string resource named key, or "" when the app has none. */
    public static String getStringsFileValue(Context context, String key) {
        int id = com.google.firebase.crashlytics.internal.common.CommonUtils.getResourcesIdentifier(context, key, "string");
        return id > 0 ? context.getString(id) : "";
    }
}
