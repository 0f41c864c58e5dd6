/*
 * Receives telecom call events as the InCallService: each added call goes to CallManager, and each
 * removed call shows a centered disconnected toast. The bound instance is kept in a static field
 * from onBind to onUnbind, where getInstance and Companion can read it, and the error reporter is
 * registered for that same span.
 */
package com.quanolio.dialer.service;

import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.InCallService;
import android.view.Gravity;
import android.widget.Toast;

import app.calls.CallManager;

import com.quanolio.dialer.R;

import logging.AppLog;

import reporting.ErrorReporter;

public final class CallService extends InCallService {
    public static final Companion Companion = new Companion();
    /**
     * Null before the first bind and after unbind, so callers of getInstance must handle null.
     */
    private static InCallService service;

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.info("Call service bound");
        ErrorReporter.instance.register(getApplicationContext());
        service = this;
        return super.onBind(intent);
    }

    @Override
    public void onCallAdded(Call call) {
        CallManager.Companion.getInstance(this).addCall(call);
    }

    @Override
    public void onCallRemoved(Call call) {
        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.status_call_disconnected), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.info("Unbinding CallService");
        ErrorReporter.instance.unregister(getApplicationContext());
        service = null;
        return super.onUnbind(intent);
    }

    /**
     * Gives the same result as the static getInstance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final InCallService getInstance() {
            return CallService.getInstance();
        }
    }

    public static final InCallService getInstance() {
        return service;
    }
}
