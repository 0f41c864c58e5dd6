// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.network.UpdateAppSpiCall
// (removed in 17.3.1): updates the app's registration with Crashlytics (PUT).
package crashlytics.settings.network;

import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;

public class UpdateAppSpiCall extends AbstractAppSpiCall {
    public UpdateAppSpiCall(String protocolAndHostOverride, String url, HttpRequestFactory requestFactory, String version) {
        super(protocolAndHostOverride, url, "PUT", version);
    }
}
