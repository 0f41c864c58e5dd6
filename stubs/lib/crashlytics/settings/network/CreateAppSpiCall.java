// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.network.CreateAppSpiCall
// (removed in 17.3.1): registers the app with Crashlytics (POST).
package crashlytics.settings.network;

import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;

public class CreateAppSpiCall extends AbstractAppSpiCall {
    public CreateAppSpiCall(String protocolAndHostOverride, String url, HttpRequestFactory requestFactory, String version) {
        super(protocolAndHostOverride, url, "POST", version);
    }
}
