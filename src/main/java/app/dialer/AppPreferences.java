/*
 * Singleton over two key-value stores: the default SharedPreferences and an
 * EncryptedSharedPreferences file. Every setter and getter takes a string resource id and turns it
 * into the stored key with getString. Setters write one value and commit it at once. Getters fall
 * back to a table of defaults keyed by the same resource ids. The encrypted store is built once in
 * the constructor and then shared through a static field.
 */
package app.dialer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.quanolio.dialer.R;

import logging.AppLog;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class AppPreferences {
    /**
     * Values are stored as Object, so a key's default must have the type its getter casts to:
     * Boolean for getBoolean, String for getString and getSecureString.
     */
    private static final SparseArray defaults = new SparseArray();
    private static AppPreferences instance;
    /**
     * Assigned only when encrypted store creation succeeds; a failure is logged and the
     * constructor still completes.
     */
    private static SharedPreferences securePrefs;
    private final Application app;
    private final SharedPreferences prefs;
    /**
     * Each editor is created on demand and set back to null after its commit, so every setter call
     * starts from a fresh editor.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences.Editor secureEditor;

    private AppPreferences (Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.app = (Application)context.getApplicationContext();

        // Register default values
        defaults.put(R.string.pref_app_theme_key, context.getString(R.string.pref_app_theme_default_value));
        // These defaults are put into the static table again on each construction, with the same
        // keys and values.
        defaults.put(R.string.pref_default_page_key, context.getString(R.string.pref_default_page_default_value));
        defaults.put(R.string.first_run, true);
        defaults.put(R.string.logged_in, false);
        defaults.put(R.string.phone_number, "");
        defaults.put(R.string.email, "");
        defaults.put(R.string.pref_sim_select_key, context.getString(R.string.pref_sim_select_default_value));

        try {
            // Keys are encrypted with AES256-SIV, which is deterministic, so the same key name
            // always finds the same entry; values use AES256-GCM under a master key from
            // MasterKeys.getOrCreate.
            securePrefs = EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context.getApplicationContext(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        catch (GeneralSecurityException | IOException e) {
            AppLog.error("Security Exception getting Secret Prefs");
            e.printStackTrace();
        }
    }

    private void commitPrefsEditor () {
        if (this.prefsEditor != null) {
            // commit() writes synchronously and returns only after the write has finished, so a
            // value read right after a setter call sees the new value.
            this.prefsEditor.commit();
            this.prefsEditor = null;
        }
    }

    private void ensurePrefsEditor() {
        if (this.prefsEditor == null) {
            this.prefsEditor = this.prefs.edit();
        }
    }

    private void commitSecureEditor () {
        if (this.secureEditor != null) {
            this.secureEditor.commit();
            this.secureEditor = null;
        }
    }

    private void ensureSecureEditor() {
        if (this.secureEditor == null) {
            this.secureEditor = securePrefs.edit();
        }
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            // The instance is built from the application context, so the singleton does not hold
            // on to an Activity; any later context passed in is ignored.
            instance = new AppPreferences(context.getApplicationContext());
        }

        return instance;
    }

    public void setBoolean(int resId, boolean value) {
        this.ensurePrefsEditor();
        this.prefsEditor.putBoolean(this.app.getString(resId), value);
        this.commitPrefsEditor();
    }

    public void setSecureString(int resId, String value) {
        this.ensureSecureEditor();
        this.secureEditor.putString(this.app.getString(resId), value);
        this.commitSecureEditor();
    }

    public void setString(int resId, String value) {
        this.ensurePrefsEditor();
        this.prefsEditor.putString(this.app.getString(resId), value);
        this.commitPrefsEditor();
    }

    public boolean getBoolean(int resId) {
        // The key comes from the resource id; the default comes from the table filled by the
        // constructor.
        return this.prefs.getBoolean(this.app.getString(resId), (boolean)this.getDefault(resId));
    }

    public Object getDefault(int resId) {
        return defaults.get(resId);
    }

    public String getSecureString(int resId) {
        return securePrefs.getString(this.app.getString(resId), (String)this.getDefault(resId));
    }

    public String getString(int resId) {
        return this.prefs.getString(this.app.getString(resId), (String)this.getDefault(resId));
    }
}
