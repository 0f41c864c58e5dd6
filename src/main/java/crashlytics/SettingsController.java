/*
 * Sets up the Crashlytics settings flow for this app in three steps that must run in order.
 * initialize reads package metadata into fields. initSettings builds a
 * crashlytics.settings.SettingsController, a different class with the same simple name, from that
 * metadata and starts loading settings in the background. fetchSettings waits for data-collection
 * permission, asks that controller for app settings, then creates or updates the app with the
 * service according to the returned status. The HttpRequestFactory, IdManager and
 * DataCollectionArbiter are shared between this class and the controller it builds.
 */
package crashlytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.Executor;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;
import com.google.firebase.crashlytics.internal.common.IdManager;
import com.google.firebase.crashlytics.internal.network.HttpRequestFactory;

import crashlytics.settings.SettingsCacheBehavior;
import crashlytics.settings.model.AppRequestData;
import crashlytics.settings.model.AppSettingsData;
import crashlytics.settings.network.CreateAppSpiCall;
import crashlytics.settings.network.UpdateAppSpiCall;

public class SettingsController {
    private final Context context;
    private final HttpRequestFactory requestFactory;
    /**
     * These fields stay null until initialize succeeds; createRequest and initSettings read them.
     */
    private PackageManager packageManager;
    private String installerPackageName;
    private String packageName;
    private PackageInfo packageInfo;
    private String versionCode;
    private String versionName;
    private String appName;
    private String targetSdkVersion;
    private IdManager idManager;
    private DataCollectionArbiter dataCollectionArbiter;
    private final FirebaseApp app;

    public Context getContext(){
        return context;
    }


    public SettingsController(FirebaseApp app, Context context, IdManager idManager,
                              DataCollectionArbiter dataCollectionArbiter) {
        // One request factory per instance, reused by the built settings controller and by every
        // create or update call.
        this.requestFactory = new HttpRequestFactory();
        this.app = app;
        this.context = context;
        this.idManager = idManager;
        this.dataCollectionArbiter = dataCollectionArbiter;
    }


    private AppRequestData createRequest(String organizationId, String googleAppId){
        // Reads versionName, versionCode and installerPackageName, so initialize() must have returned
        // true first. Otherwise these are null.
        String instanceId = CommonUtils.createInstanceIdFrom(CommonUtils.getMappingFileId(getContext()),googleAppId,versionName,versionCode);
        // The delivery source is the id of the DeliveryMechanism chosen from the installer package
        // name read in initialize.
        int source = DeliveryMechanism.determineFrom(installerPackageName).getId();
        String appIdentifier = getIdManager().getAppIdentifier();
        return new AppRequestData(
                organizationId,
                googleAppId,
                appIdentifier,
                versionName,
                versionCode,
                instanceId,
                appName,
                source,
                targetSdkVersion,
                "0"
        );
    }

    /**
     * Only three cases act: "new" creates the app and refetches, "configured" refetches, and
     * otherwise a set appSettings.updateRequired forces an update. Anything else is silently ignored.
     */
    private void handleSettings(AppSettingsData appSettings, String googleAppId, crashlytics.settings.SettingsController settingsController, Executor executor, boolean dataCollectionToken) {
        // Calling equals on the literal means a null status does not throw; it falls through to
        // the updateRequired check.
        if("new".equals(appSettings.status)){
            // The reload happens only when the create call returns true; on false the failure is
            // logged and nothing else happens.
            if(tryCreateApp(appSettings,googleAppId, dataCollectionToken)){
                settingsController.loadSettingsData(SettingsCacheBehavior.SKIP_CACHE_LOOKUP,executor);
            }
            else Logger.getLogger().e("Failed to create app with Crashlytics service.",null);
        }
        else if("configured".equals(appSettings.status)){
            settingsController.loadSettingsData(SettingsCacheBehavior.SKIP_CACHE_LOOKUP,executor);
        }
        else if(appSettings.updateRequired){
            Logger.getLogger().d("Server says an update is required - forcing a full App update.");
            // The boolean from the update call is not checked, and no reload follows, unlike the
            // "new" and "configured" branches.
            tryUpdateApp(appSettings,googleAppId, dataCollectionToken);
        }
    }

    /**
     * The request uses the organizationId sent by the server, and the SPI call is sent to the URL
     * from the same settings; the SPI call's boolean is returned as is.
     */
    private boolean tryCreateApp(AppSettingsData appSettings, String googleAppId, boolean dataCollectionToken){
        AppRequestData request = createRequest(appSettings.organizationId, googleAppId);
        return new CreateAppSpiCall(getApiEndpoint(),appSettings.url,requestFactory,getClientVersion()).invoke(request,dataCollectionToken);
    }

    private boolean tryUpdateApp(AppSettingsData appSettings, String googleAppId, boolean dataCollectionToken){
        AppRequestData request = createRequest(appSettings.organizationId, googleAppId);
        return new UpdateAppSpiCall(getApiEndpoint(),appSettings.url,requestFactory,getClientVersion()).invoke(request,dataCollectionToken);
    }

    private IdManager getIdManager(){
        return idManager;
    }






    /**
     * Chains three steps on the given executor: dataCollectionArbiter.waitForDataCollectionPermission(), then settingsController.getAppSettings(), then
     * handleSettings on that result. The exception is logged and rethrown so the chained task ends
     * failed rather than empty.
     */
    public void fetchSettings(Executor executor, crashlytics.settings.SettingsController settingsController){

        // Read once here and captured by the continuations that run later on the executor.
        final String googleAppId = this.app.getOptions().getApplicationId();
        // onSuccessTask runs a step only if the step before it succeeded, so a failed permission
        // wait or settings fetch skips the later steps. The final task is not returned, so callers
        // cannot observe when the chain completes.
        this.dataCollectionArbiter.waitForDataCollectionPermission(executor).onSuccessTask(executor, new SuccessContinuation() {
            @Override
            public Task then(Object o) {
                // The value of the returned task becomes the argument o of the next step.
                return settingsController.getAppSettings();
            }
        })
                .onSuccessTask(executor, new SuccessContinuation() {
                    @Override
                    public Task then(Object o) {
                        // dataCollectionToken is always true on this path.
                        try{
                            // Assumes the previous step's result is a crashlytics.settings.model.AppSettingsData; any other type
                            // throws ClassCastException here.
                            handleSettings((AppSettingsData) o,googleAppId,settingsController,executor,true);
                        }
                        catch (Exception ex){
                            Logger.getLogger().e("Error performing auto configuration.",ex);
                            throw ex;
                        }

                        return null;
                    }
                });
    }

    /**
     * Must run before initSettings or any request is built. On NameNotFoundException it returns
     * false, but installerPackageName and the earlier fields stay set.
     */
    public boolean initialize(){
        try {
            this.installerPackageName = this.idManager.getInstallerPackageName();
            this.packageManager = context.getPackageManager();
            this.packageName = context.getPackageName();
            // Flags of 0 ask for the basic package info only; an unknown package name throws
            // NameNotFoundException, which is caught below.
            this.packageInfo = packageManager.getPackageInfo(packageName,0);
            // The integer version code is stored as a string; a version code of 42 becomes "42".
            this.versionCode = Integer.toString(packageInfo.versionCode);
            // A package without a version name is reported as "0.0".
            this.versionName = packageInfo.versionName == null ? "0.0" : packageInfo.versionName;
            this.appName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
            this.targetSdkVersion = Integer.toString(context.getApplicationInfo().targetSdkVersion);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex){
            Logger.getLogger().e("Failed init",ex);
            return false;
        }
    }

    /**
     * googleAppId comes from the app argument, not the app given to the constructor, and
     * versionCode and versionName are whatever initialize stored.
     */
    public crashlytics.settings.SettingsController initSettings(Context context, FirebaseApp app, Executor executor){
        String googleAppId = app.getOptions().getApplicationId();
        crashlytics.settings.SettingsController settingsController = crashlytics.settings.SettingsController.create(context,googleAppId,idManager,requestFactory,versionCode,versionName,getApiEndpoint(),dataCollectionArbiter);

        // continueWith runs whether or not the load succeeded; a failure is only logged. The
        // controller is returned before the load has finished.
        settingsController.loadSettingsData(executor).continueWith(executor, new Continuation() {
            @Override
            public Object then(Task task) {
                if(!task.isSuccessful()){
                    Logger.getLogger().e("Error fetching settings.",task.getException());
                }
                return null;
            }
        });

        return settingsController;
    }


    /**
     * The client version sent with create and update calls is the Crashlytics core version.
     */
    private static String getClientVersion(){
        return CrashlyticsCore.getVersion();
    }

    /**
     * Looks up the endpoint under the key "com.crashlytics.ApiEndpoint" through
     * crashlytics.common.CommonUtils on every call; nothing is cached.
     */
    String getApiEndpoint(){
        return crashlytics.common.CommonUtils.getStringsFileValue(context,"com.crashlytics.ApiEndpoint");
    }
}
