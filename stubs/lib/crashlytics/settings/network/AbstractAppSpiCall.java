// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.network.AbstractAppSpiCall
// (removed in 17.3.1): sends the app's data to the Crashlytics apps endpoint as a multipart form.
// 18.x's HttpRequestFactory only builds HTTPS GET requests, so this sends with OkHttp.
package crashlytics.settings.network;

import com.google.firebase.crashlytics.internal.common.ResponseParser;

import java.io.IOException;

import crashlytics.settings.model.AppRequestData;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

abstract class AbstractAppSpiCall {
    private final String url;
    private final String method;
    private final String version;

    /** A non-empty protocolAndHostOverride replaces the scheme and host of url. */
    AbstractAppSpiCall(String protocolAndHostOverride, String url, String method, String version) {
        this.url = protocolAndHostOverride == null || protocolAndHostOverride.isEmpty() ? url
                : url.replaceFirst("(?i)https?://[^/]+", protocolAndHostOverride);
        this.method = method;
        this.version = version;
    }

    /** True when the server took the data or refused it for good (2xx/4xx), as 17.x's ResponseParser rules. */
    public boolean invoke(AppRequestData data, boolean dataCollectionToken) {
        if (!dataCollectionToken) {
            throw new RuntimeException("An invalid data collection token was used.");
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("org_id", data.organizationId)
                .addFormDataPart("app[identifier]", data.appId)
                .addFormDataPart("app[name]", data.name)
                .addFormDataPart("app[display_version]", data.displayVersion)
                .addFormDataPart("app[build_version]", data.buildVersion)
                .addFormDataPart("app[source]", Integer.toString(data.source))
                .addFormDataPart("app[minimum_sdk_version]", data.minSdkVersion)
                .addFormDataPart("app[built_sdk_version]", data.builtSdkVersion);
        if (data.instanceIdentifier != null && !data.instanceIdentifier.isEmpty()) {
            body.addFormDataPart("app[instance_identifier]", data.instanceIdentifier);
        }
        Request request = new Request.Builder().url(url).method(method, body.build())
                .header("X-CRASHLYTICS-ORG-ID", data.organizationId)
                .header("X-CRASHLYTICS-GOOGLE-APP-ID", data.googleAppId)
                .header("X-CRASHLYTICS-API-CLIENT-TYPE", "android")
                .header("X-CRASHLYTICS-API-CLIENT-VERSION", version).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return ResponseParser.parse(response.code()) == ResponseParser.ResponseActionDiscard;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
