// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.model.AppSettingsData
// (removed in 18.2.10): the "app" part of the Crashlytics settings, the fields the project reads.
package crashlytics.settings.model;

public class AppSettingsData {
    public final String status;
    public final String url;
    public final String organizationId;
    public final boolean updateRequired;

    public AppSettingsData(String status, String url, String organizationId, boolean updateRequired) {
        this.status = status;
        this.url = url;
        this.organizationId = organizationId;
        this.updateRequired = updateRequired;
    }
}
