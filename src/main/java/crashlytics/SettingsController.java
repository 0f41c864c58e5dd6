package crashlytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.firebase.crashlytics.internal.common.DeliveryMechanism;
import com.google.firebase.crashlytics.internal.common.IdManager;

public class SettingsController {
    private final Context context;
    private final com.google.firebase.crashlytics.internal.network.HttpRequestFactory idManager;
    private PackageManager packageManager;
    private String installationId;
    private String packageName;
    private PackageInfo packageInfo;
    private String versionCode;
    private String versionName;
    private String appName;
    private String targetSdkVersion;
    private IdManager settingsProvider;
    private DataCollectionArbiter settingsTask;
    private final com.google.firebase.FirebaseApp crashlyticsCore;

    public Context getContext(){
        return context;
    }


    public SettingsController(com.google.firebase.FirebaseApp crashlyticsCore, Context context, IdManager settingsProvider,
                              DataCollectionArbiter settingsTask) {
        this.idManager = new com.google.firebase.crashlytics.internal.network.HttpRequestFactory();
        this.crashlyticsCore = crashlyticsCore;
        this.context = context;
        this.settingsProvider = settingsProvider;
        this.settingsTask = settingsTask;
    }


    private crashlytics.settings.model.AppRequestData createRequest(String appIdentifier, String appInstanceIdentifier){
        // Reads versionName, versionCode and installationId, so initialize() must have returned
        // true first. Otherwise these are null.
        String appIconHash = CommonUtils.createInstanceIdFrom(CommonUtils.getMappingFileId(getContext()),appInstanceIdentifier,versionName,versionCode);
        int iconId = DeliveryMechanism.determineFrom(installationId).getId();
        String endpoint = getSettingsProvider().getAppIdentifier();
        return new crashlytics.settings.model.AppRequestData(
                appIdentifier,
                appInstanceIdentifier,
                endpoint,
                versionName,
                versionCode,
                appIconHash,
                appName,
                iconId,
                targetSdkVersion,
                "0"
        );
    }

    /**
     * Only three cases act: "new" creates the app and refetches, "configured" refetches, and
     * otherwise a set contact.updateRequired forces an update. Anything else is silently ignored.
     */
    private void handleSettings(crashlytics.settings.model.AppSettingsData contact, String appIdentifier, crashlytics.settings.SettingsController b6Task, Executor executor, boolean cacheUpdateIsFinished) {
        if("new".equals(contact.status)){
            if(tryCreateApp(contact,appIdentifier, cacheUpdateIsFinished)){
                // The refetch skips the cache and runs only when creation succeeded. A failed
                // creation is logged and not retried.
                b6Task.loadSettingsData(crashlytics.settings.SettingsCacheBehavior.SKIP_CACHE_LOOKUP,executor);
            }
            else Logger.getLogger().e("Failed to create app with Crashlytics service.",null);
        }
        else if("configured".equals(contact.status)){
            b6Task.loadSettingsData(crashlytics.settings.SettingsCacheBehavior.SKIP_CACHE_LOOKUP,executor);
        }
        else if(contact.updateRequired){
            Logger.getLogger().d("Server says an update is required - forcing a full App update.");
            // The update result is discarded, and no refetch follows it.
            tryUpdateApp(contact,appIdentifier, cacheUpdateIsFinished);
        }
    }

    private boolean tryCreateApp(crashlytics.settings.model.AppSettingsData contact, String appIdentifier, boolean cacheUpdateIsFinished){
        crashlytics.settings.model.AppRequestData request = createRequest(contact.organizationId, appIdentifier);
        return new crashlytics.settings.network.CreateAppSpiCall(getApiEndpoint(),contact.url,idManager,getApiKey()).invoke(request,cacheUpdateIsFinished);
    }

    private boolean tryUpdateApp(crashlytics.settings.model.AppSettingsData contact, String appIdentifier, boolean cacheUpdateIsFinished){
        crashlytics.settings.model.AppRequestData request = createRequest(contact.organizationId, appIdentifier);
        return new crashlytics.settings.network.UpdateAppSpiCall(getApiEndpoint(),contact.url,idManager,getApiKey()).invoke(request,cacheUpdateIsFinished);
    }

    private IdManager getSettingsProvider(){
        return settingsProvider;
    }






    /**
     * Chains three steps on the given executor: settingsTask.waitForDataCollectionPermission(), then b6Task.getAppSettings(), then
     * handleSettings on that result. The exception is logged and rethrown so the chained task ends
     * failed rather than empty.
     */
    public void fetchSettings(Executor executor, crashlytics.settings.SettingsController b6Task){

        final String appId = this.crashlyticsCore.getOptions().getApplicationId();
        this.settingsTask.waitForDataCollectionPermission(executor).onSuccessTask(executor, new com.google.android.gms.tasks.SuccessContinuation() {
            @Override
            public Task then(Object o) {
                return b6Task.getAppSettings();
            }
        })
                .onSuccessTask(executor, new com.google.android.gms.tasks.SuccessContinuation() {
                    @Override
                    public Task then(Object o) {
                        try{
                            // Assumes the previous step's result is a crashlytics.settings.model.AppSettingsData; any other type
                            // throws ClassCastException here.
                            handleSettings((crashlytics.settings.model.AppSettingsData) o,appId,b6Task,executor,true);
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
     * false, but installationId and the earlier fields stay set.
     */
    public boolean initialize(){
        try {
            this.installationId = this.settingsProvider.getInstallerPackageName();
            this.packageManager = context.getPackageManager();
            this.packageName = context.getPackageName();
            this.packageInfo = packageManager.getPackageInfo(packageName,0);
            this.versionCode = Integer.toString(packageInfo.versionCode);
            // PackageInfo.versionName may be null. "0.0" keeps later requests from carrying null.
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
     * Captures versionCode and versionName now, so calling this before initialize() passes nulls.
     * Fetch failures are only logged, and the task is returned either way.
     */
    public crashlytics.settings.SettingsController initSettings(Context context, com.google.firebase.FirebaseApp crashlyticsCore, Executor executor){
        String appIdentifier = crashlyticsCore.getOptions().getApplicationId();
        crashlytics.settings.SettingsController b6Task = crashlytics.settings.SettingsController.create(context,appIdentifier,settingsProvider,idManager,versionCode,versionName,getApiEndpoint(),settingsTask);

        b6Task.loadSettingsData(executor).continueWith(executor, new com.google.android.gms.tasks.Continuation() {
            @Override
            public Object then(Task task) {
                if(!task.isSuccessful()){
                    Logger.getLogger().e("Error fetching settings.",task.getException());
                }
                return null;
            }
        });

        return b6Task;
    }


    private static String getApiKey(){
        return CrashlyticsCore.getVersion();
    }

    String getApiEndpoint(){
        // Read on every call and never cached.
        return crashlytics.common.CommonUtils.getStringsFileValue(context,"com.crashlytics.ApiEndpoint");
    }
}
