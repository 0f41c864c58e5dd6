/*
 * Static helpers for runtime permission checks and for phone-number text. initialize must run
 * before getCountryCode, which throws until then. formatNumber uses the default locale's country
 * until initialize has run.
 */
package app.dialer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Locale;

public abstract class ContactTextUtils {
    private static String sCountryCode;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The result reaches the fragment's onRequestPermissionsResult with request code 10. */
    public static void requestPermission(Fragment fragment, String permission) {
        fragment.requestPermissions(new String[]{permission}, 10);
    }

    public static boolean isGranted(int[] grantResults) {
        for (int result : grantResults) if (result != PackageManager.PERMISSION_GRANTED) return false;
        // An empty result array, as when the request is interrupted, counts as not granted. A
        // single denial in the array also fails.
        return grantResults.length > 0;
    }

    /** Takes the network country, then the SIM country, then the default locale's country. */
    public static void initialize(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        // The SIM country is consulted only when the network country is null or empty.
        if ((country == null || country.isEmpty()) && tm != null) country = tm.getSimCountryIso();
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        // Upper-cased because TelephonyManager returns lowercase ISO codes, so "us" is stored as
        // "US".
        sCountryCode = country.toUpperCase(Locale.ROOT);
    }

    public static String getCountryCode() {
        if (sCountryCode == null) throw new IllegalStateException("ContactTextUtils not initialized");
        return sCountryCode;
    }

    /** Display form; falls back to the number as given (never null). */
    public static String formatNumber(String number) {
        if (number == null) return "";
        // PhoneNumberUtils.formatNumber gives null when it can't format the number, and then the
        // raw input is returned.
        String formatted = PhoneNumberUtils.formatNumber(number, sCountryCode != null ? sCountryCode : Locale.getDefault().getCountry());
        return formatted != null ? formatted : number;
    }

    /** The CRM/cache key: dialable characters only; null for an empty number. Idempotent. */
    public static String normalize(String number) {
        if (number == null) return null;
        // Keeps dialable characters, so "+1 (555) 010-99" becomes "+155501099". Input with no
        // dialable characters normalizes to "" and is returned as null.
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        return normalized.isEmpty() ? null : normalized;
    }

    public static String truncate(String text, int length) {
        // The result is length characters plus an ellipsis, so "abcdefg" with 5 gives "abcde…".
        // Text no longer than length comes back as is.
        return text.length() > length ? text.substring(0, length) + "…" : text;
    }

    public static void toggleActivated(View view) {
        view.setActivated(!view.isActivated());
    }
}
