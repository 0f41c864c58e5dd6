// The host's part of a process start, which Robolectric skips: Android creates the content providers that the
// app's manifest declares (FirebaseInitProvider, ProcessLifecycleOwnerInitializer) when the app's process starts.
// install() does the same for the current test's application, read from the package manager. Robolectric keeps
// static state from test to test, so the libraries that start once per process are reset first.
package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public final class ManifestProviders {
    private ManifestProviders() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        // ProcessLifecycleOwner is a static final singleton: back to a process that has started no activity
        Object owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.<AtomicBoolean>getStaticField(ReflectionHelpers.loadClass(ManifestProviders.class.getClassLoader(),
                "androidx.lifecycle.LifecycleDispatcher"), "sInitialized").set(false);
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder); // higher initOrder first, as Android does
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
