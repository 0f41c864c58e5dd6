// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.model.AppRequestData
// (removed in 18.2.10): what the create/update app calls send about the app.
package crashlytics.settings.model;

/**
 * Holds app details fixed at construction; AbstractAppSpiCall sends each field as a multipart form
 * part, organizationId and googleAppId also as headers, and instanceIdentifier only when
 * non-empty.
 */
public class AppRequestData {
    public final String organizationId;
    public final String googleAppId;
    public final String appId;
    public final String displayVersion;
    public final String buildVersion;
    public final String instanceIdentifier;
    public final String name;
    public final int source;
    public final String minSdkVersion;
    public final String builtSdkVersion;

    public AppRequestData(String organizationId, String googleAppId, String appId, String displayVersion,
                          String buildVersion, String instanceIdentifier, String name, int source,
                          String minSdkVersion, String builtSdkVersion) {
        this.organizationId = organizationId;
        this.googleAppId = googleAppId;
        this.appId = appId;
        this.displayVersion = displayVersion;
        this.buildVersion = buildVersion;
        this.instanceIdentifier = instanceIdentifier;
        this.name = name;
        this.source = source;
        this.minSdkVersion = minSdkVersion;
        this.builtSdkVersion = builtSdkVersion;
    }
}
