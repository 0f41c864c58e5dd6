package vehicle;

import android.os.Build;

/**
 * Device-model checks for call handling.
 */
public final class DeviceModel {
    private DeviceModel() {
    }

    /**
     * True on the DRA-L21, the model whose telephony the call screens are tuned for (it also gets
     * the app's own ringtone). Other models need the held call's hold toggled again on a swap.
     */
    public static boolean isKnownModel() {
        return "DRA-L21".equals(Build.MODEL);
    }
}
