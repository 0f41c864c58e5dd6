// Stand-in for firebase-crashlytics 17.x com.google.firebase.crashlytics.internal.settings.SettingsController.
// 18.x's class of that name fetches from a fixed host (no endpoint override) and has no getAppSettings().
// This one fetches the app's Crashlytics settings from the endpoint (after data collection is permitted),
// keeps them in a file for the server's cache_duration, and hands their "app" part to getAppSettings().
// 18.x's HttpRequestFactory only builds HTTPS GET requests, so this sends with OkHttp.
package crashlytics.settings;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;
import com.google.firebase.crashlytics.internal.common.IdManager;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import crashlytics.settings.model.AppSettingsData;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SettingsController {
    private static final String SETTINGS_URL = "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/%s/settings";

    private final HttpUrl url;
    private final String googleAppId;
    private final File cacheFile;
    private final DataCollectionArbiter dataCollectionArbiter;
    private final AtomicReference<TaskCompletionSource<AppSettingsData>> appSettings =
            new AtomicReference<>(new TaskCompletionSource<>());

    private SettingsController(HttpUrl url, String googleAppId, File cacheFile, DataCollectionArbiter dataCollectionArbiter) {
        this.url = url;
        this.googleAppId = googleAppId;
        this.cacheFile = cacheFile;
        this.dataCollectionArbiter = dataCollectionArbiter;
    }

    /** A non-empty urlEndpoint replaces the scheme and host of the settings url. */
    public static SettingsController create(Context context, String googleAppId, IdManager idManager,
            HttpRequestFactory requestFactory, String versionCode, String versionName, String urlEndpoint,
            DataCollectionArbiter dataCollectionArbiter) {
        // The requestFactory argument is never used here, where 17.x builds its settings call from
        // it.
        String url = String.format(SETTINGS_URL, googleAppId);
        if (urlEndpoint != null && !urlEndpoint.isEmpty()) {
            url = url.replaceFirst("(?i)https?://[^/]+", urlEndpoint);
        }
        String instanceId = CommonUtils.createInstanceIdFrom(CommonUtils.getMappingFileId(context), googleAppId,
                versionName, versionCode);
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder()
                .addQueryParameter("build_version", versionCode)
                .addQueryParameter("display_version", versionName)
                .addQueryParameter("source", Integer.toString(
                        DeliveryMechanism.determineFrom(idManager.getInstallerPackageName()).getId()));
        if (instanceId != null) {
            query.addQueryParameter("instance", instanceId);
        }
        return new SettingsController(query.build(), googleAppId,
                new File(context.getFilesDir(), "com.crashlytics.settings.json"), dataCollectionArbiter);
    }

    public Task<AppSettingsData> getAppSettings() {
        return appSettings.get().getTask();
    }

    public Task<Void> loadSettingsData(Executor executor) {
        return loadSettingsData(SettingsCacheBehavior.USE_CACHE, executor);
    }

    /** Fails when the server does not answer 200 with settings. */
    public Task<Void> loadSettingsData(SettingsCacheBehavior cacheBehavior, Executor executor) {
        if (cacheBehavior == SettingsCacheBehavior.USE_CACHE && cacheFile.exists()) {
            try {
                JSONObject cached = new JSONObject(new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8));
                if (cached.getLong("expires_at") > System.currentTimeMillis()) {
                    publish(cached);
                    return Tasks.forResult(null);
                }
            } catch (IOException | JSONException e) {
                // an unreadable cache is fetched again
            }
        }
        // Unlike 17.x, an expired cache is not handed out while this fetch runs (17.x publishes
        // expired cached settings first), so getAppSettings() stays pending until a fetch succeeds
        // or a fresh cache is read.
        return dataCollectionArbiter.waitForDataCollectionPermission(executor).onSuccessTask(executor, ignored -> {
            Request request = new Request.Builder().url(url)
                    .header("X-CRASHLYTICS-GOOGLE-APP-ID", googleAppId)
                    .header("X-CRASHLYTICS-API-CLIENT-TYPE", "android")
                    .header("X-CRASHLYTICS-API-CLIENT-VERSION", CrashlyticsCore.getVersion())
                    .header("Accept", "application/json").build();
            JSONObject json;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (response.code() != 200) {
                    throw new IOException("Settings request failed with status " + response.code());
                }
                json = new JSONObject(response.body().string());
            }
            json.put("expires_at", System.currentTimeMillis() + json.optInt("cache_duration", 3600) * 1000L);
            Files.write(cacheFile.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            publish(json);
            return Tasks.forResult(null);
        });
    }

    private void publish(JSONObject json) throws JSONException {
        JSONObject app = json.getJSONObject("app");
        AppSettingsData data = new AppSettingsData(app.getString("status"), app.getString("url"),
                app.getString("org_id"), app.optBoolean("update_required", false));
        appSettings.get().trySetResult(data);
        TaskCompletionSource<AppSettingsData> latest = new TaskCompletionSource<>();
        latest.setResult(data);
        appSettings.set(latest);
    }
}
