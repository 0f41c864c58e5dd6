package crashlytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import d4.i_2;

import java.util.concurrent.Executor;

import crashlytics.b_2;

import p5.h_2;
import p5.k_2;
import p5.q_2;
import p5.s_2;
import p5.v_2;

public class SettingsController {
    private final Context context;
    private final u5.c_2 idManager;
    private PackageManager packageManager;
    private String installationId;
    private String packageName;
    private PackageInfo packageInfo;
    private String versionCode;
    private String versionName;
    private String appName;
    private String targetSdkVersion;
    private v_2 settingsProvider;
    private q_2 settingsTask;
    private final j5.c_2 crashlyticsCore;

    public Context getContext(){
        return context;
    }


    public SettingsController(j5.c_2 crashlyticsCore, Context context, v_2 settingsProvider,
                              q_2 settingsTask) {
        this.idManager = new u5.c_2();
        this.crashlyticsCore = crashlyticsCore;
        this.context = context;
        this.settingsProvider = settingsProvider;
        this.settingsTask = settingsTask;
    }


    private c6.a_2 createRequest(String appIdentifier, String appInstanceIdentifier){
        // Reads versionName, versionCode and installationId, so initialize() must have returned
        // true first. Otherwise these are null.
        String appIconHash = h_2.h(h_2.p(getContext()),appInstanceIdentifier,versionName,versionCode);
        int iconId = s_2.c(installationId).f();
        String endpoint = getSettingsProvider().d();
        return new c6.a_2(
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
     * otherwise a set contact.g forces an update. Anything else is silently ignored.
     */
    private void handleSettings(c6.b_2 contact, String appIdentifier, b6.d_2 b6Task, Executor executor, boolean cacheUpdateIsFinished) {
        if("new".equals(contact.a)){
            if(tryCreateApp(contact,appIdentifier, cacheUpdateIsFinished)){
                // The refetch skips the cache and runs only when creation succeeded. A failed
                // creation is logged and not retried.
                b6Task.o(b6.c_2.SKIP_CACHE_LOOKUP,executor);
            }
            else b_2.f().e("Failed to create app with Crashlytics service.",null);
        }
        else if("configured".equals(contact.a)){
            b6Task.o(b6.c_2.SKIP_CACHE_LOOKUP,executor);
        }
        else if(contact.g){
            b_2.f().b("Server says an update is required - forcing a full App update.");
            // The update result is discarded, and no refetch follows it.
            tryUpdateApp(contact,appIdentifier, cacheUpdateIsFinished);
        }
    }

    private boolean tryCreateApp(c6.b_2 contact, String appIdentifier, boolean cacheUpdateIsFinished){
        c6.a_2 request = createRequest(contact.f, appIdentifier);
        return new d6.b_2(getApiEndpoint(),contact.b,idManager,getApiKey()).i(request,cacheUpdateIsFinished);
    }

    private boolean tryUpdateApp(c6.b_2 contact, String appIdentifier, boolean cacheUpdateIsFinished){
        c6.a_2 request = createRequest(contact.f, appIdentifier);
        return new d6.e_2(getApiEndpoint(),contact.b,idManager,getApiKey()).i(request,cacheUpdateIsFinished);
    }

    private v_2 getSettingsProvider(){
        return settingsProvider;
    }






    /**
     * Chains three steps on the given executor: settingsTask.d(), then b6Task.a(), then
     * handleSettings on that result. The exception is logged and rethrown so the chained task ends
     * failed rather than empty.
     */
    public void fetchSettings(Executor executor, b6.d_2 b6Task){

        final String appId = this.crashlyticsCore.j().c();
        this.settingsTask.d().s(executor, new d4.h_2() {
            @Override
            public i_2 a(Object o) {
                return b6Task.a();
            }
        })
                .s(executor, new d4.h_2() {
                    @Override
                    public i_2 a(Object o) {
                        try{
                            // Assumes the previous step's result is a c6.b_2; any other type
                            // throws ClassCastException here.
                            handleSettings((c6.b_2) o,appId,b6Task,executor,true);
                        }
                        catch (Exception ex){
                            b_2.f().e("Error performing auto configuration.",ex);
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
            this.installationId = this.settingsProvider.e();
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
            b_2.f().e("Failed init",ex);
            return false;
        }
    }

    /**
     * Captures versionCode and versionName now, so calling this before initialize() passes nulls.
     * Fetch failures are only logged, and the task is returned either way.
     */
    public b6.d_2 initSettings(Context context, j5.c_2 crashlyticsCore, Executor executor){
        String appIdentifier = crashlyticsCore.j().c();
        b6.d_2 b6Task = b6.d_2.l(context,appIdentifier,settingsProvider,idManager,versionCode,versionName,getApiEndpoint(),settingsTask);

        b6Task.p(executor).j(executor, new d4.a_2() {
            @Override
            public Object a(i_2 task) {
                if(!task.q()){
                    b_2.f().e("Error fetching settings.",task.l());
                }
                return null;
            }
        });

        return b6Task;
    }


    private static String getApiKey(){
        return k_2.i();
    }

    String getApiEndpoint(){
        // Read on every call and never cached.
        return h_2.u(context,"com.crashlytics.ApiEndpoint");
    }
}
