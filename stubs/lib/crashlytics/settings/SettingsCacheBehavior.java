// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.SettingsCacheBehavior
// (package-private in 18.x, so the project cannot name it there): whether a settings load may use the cache.
package crashlytics.settings;

public enum SettingsCacheBehavior {
    USE_CACHE,
    SKIP_CACHE_LOOKUP
}
