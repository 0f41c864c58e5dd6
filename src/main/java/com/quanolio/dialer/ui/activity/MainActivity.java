/*
 * Hosts the pager of recents and contacts pages, the search bar fragment and the dialpad in a
 * hidden bottom sheet, and keeps the floating button bound to whichever page is current. A call
 * request arrives as an intent with the call action, either at launch or through onNewIntent, or
 * as a local broadcast while the activity is started, and goes to handleCallIntent. Each resume
 * checks the needed permissions, opening PermissionsActivity when one is missing, then refreshes
 * the login and default-dialer status in the app bar.
 */
package com.quanolio.dialer.ui.activity;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quanolio.dialer.R;

import app.databinding.MainBinding;
import app.dialer.AppPreferences;
import app.dialer.CallUtils;
import app.dialer.ContactTextUtils;
import app.fragment.SearchFragment;
import app.recents.MainPagerAdapter;
import app.vehicle.FabController;
import dialer.DialerFragment;

/**
 * Recents and contacts pages with the search bar and the dialpad sheet. It owns the search view
 * models and places the calls asked for by `com.quanolio.action.CALL` (intent or local broadcast).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Package-visible so PermissionsActivity requests exactly this array; a missing one on resume
     * sends the user there.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private static final String ACTION_CALL = "com.quanolio.action.CALL";

    private MainBinding binding;
    private BottomSheetBehavior<View> sheet;
    private FabController fabController;
    /**
     * Registered in onStart and unregistered in onStop, so a local call broadcast is acted on only
     * while the activity is started.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCallIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Set before super.onCreate so the activity is created in the chosen mode; the stored
        // preference must be an integer string or parseInt throws NumberFormatException.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(prefs.getString(R.string.pref_app_theme_key)));
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        fabController = new FabController(binding.rightButton, this);
        binding.rightButton.setOnClickListener(v -> fabController.notifyRefresh());
        // setPrimaryItem runs whenever the pager settles on a page, so the floating button always
        // follows the page now shown.
        binding.viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                fabController.bindFragment((Fragment) object);
            }
        });
        binding.appBar.viewPagerTab.setViewPager(binding.viewPager);
        sheet = BottomSheetBehavior.from(binding.dialerFragment);
        // The dialpad starts hidden; setSheetExpanded is the way other code opens or closes it.
        sheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        binding.appBar.toolbar.getMenu().add(R.string.main_settings).setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        });
        binding.appBar.loginStatusContainer.setOnClickListener(v -> {
            // A tap only starts login while logged out; when logged in it does nothing.
            if (!prefs.getBoolean(R.string.logged_in)) startActivityForResult(new Intent(this, LoginActivity.class), 8);
        });
        binding.appBar.defaultAppStatusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        // The role screen answers only a request for result.
        binding.appBar.defaultAppStatusIcon.setOnClickListener(v -> startActivityForResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_DIALER)
                : new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName()), 1));

        // Only on first creation: after a restore the fragments and page come back by themselves,
        // and handling the launch intent again would place the same call a second time.
        if (savedInstanceState == null) {
            binding.viewPager.setCurrentItem(Integer.parseInt(prefs.getString(R.string.pref_default_page_key)));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_bar_container, new SearchFragment())
                    .replace(R.id.dialer_fragment, new DialerFragment())
                    .commit();
            handleCallIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent rather than the one that first launched the
        // activity.
        setIntent(intent);
        handleCallIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter(ACTION_CALL));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops at the first missing permission so PermissionsActivity is started once per resume,
        // not once per permission.
        for (String permission : PERMISSIONS) {
            if (!ContactTextUtils.hasPermission(this, permission)) {
                startActivity(new Intent(this, PermissionsActivity.class));
                break;
            }
        }
        showStatus();
    }

    public void setSheetExpanded(boolean expanded) {
        sheet.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
    }

    private void handleCallIntent(Intent intent) {
        // Any other action is ignored; the number extra is passed as read, even when absent.
        if (ACTION_CALL.equals(intent.getAction())) {
            CallUtils.placeCall(this, intent.getStringExtra("call_to_number"), null);
        }
    }

    /** Login status (by NetworkStatus) and, when the app is not the default dialer, the icon that asks to be. */
    private void showStatus() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Not connected gives NO_INTERNET; connected and logged in gives ONLINE; connected but
        // logged out gives OFFLINE.
        NetworkStatus status = network == null || !network.isConnected() ? NetworkStatus.NO_INTERNET
                : AppPreferences.getInstance(this).getBoolean(R.string.logged_in) ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;
        // The ordinal indexes both the string array and the icon array below, so both must list
        // their entries in the enum's declaration order.
        binding.appBar.loginStatusText.setText(getResources().getStringArray(R.array.main_login_status)[status.ordinal()]);
        binding.appBar.loginStatusIcon.setImageResource(new int[]{android.R.drawable.presence_online,
                android.R.drawable.presence_offline, android.R.drawable.presence_away, android.R.drawable.presence_busy}[status.ordinal()]);
        // The alert icon is shown only while another package is the default dialer; tapping it
        // opens the role request set up in onCreate.
        boolean isDefault = getPackageName().equals(getSystemService(TelecomManager.class).getDefaultDialerPackage());
        binding.appBar.defaultAppStatusIcon.setVisibility(isDefault ? View.GONE : View.VISIBLE);
    }
}
