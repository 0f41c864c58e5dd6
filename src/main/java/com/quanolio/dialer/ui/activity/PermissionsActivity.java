package com.quanolio.dialer.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.databinding.PermissionsBinding;
import app.dialer.ContactTextUtils;

/**
 * Shown over the main screen while a permission the lists and calls need is missing.
 */
public class PermissionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionsBinding binding = PermissionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.askPermissionsButton.setOnClickListener(v ->
                ActivityCompat.requestPermissions(this, MainActivity.PERMISSIONS, 1));
        // Without the permissions the app cannot work, so closing leaves it.
        binding.itemClientButton.setOnClickListener(v -> finishAffinity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContactTextUtils.isGranted(grantResults)) {
            finish();
        }
    }
}
