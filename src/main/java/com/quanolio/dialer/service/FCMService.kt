/*
 * Turns Firebase data messages into outgoing-call requests for MainActivity. onMessageReceived
 * keeps a message only if it has a number and a send time, is no older than 60 seconds and carries
 * the user_id stored in AppPreferences. A kept message goes out as a local broadcast when the app
 * is visible or Android is below 10. Otherwise it becomes a full-screen call notification, built
 * by createCallNotification on the channel that ensureCallChannel registers first. onNewToken
 * saves each refreshed token and uploads it through CrmClient.
 */
package com.quanolio.dialer.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quanolio.dialer.R
import com.quanolio.dialer.ui.activity.MainActivity

import logging.AppLog

import app.crm.CrmClient
import app.dialer.AppPreferences

import java.util.Random

class FCMService : FirebaseMessagingService() {


    /**
     * The id is both the notification id and the PendingIntent request code, so calls with
     * different ids keep separate intents; with FLAG_UPDATE_CURRENT, a reused id overwrites the
     * earlier number extra.
     */
    private fun createCallNotification(id: Int, number: String) : Notification {
        AppLog.debug("Creating notification")
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.action = "com.quanolio.action.CALL"
        intent.putExtra("call_to_number", number)
        intent.putExtra("ORIGIN", "Notification intent")
        intent.putExtra("INTENT_CREATION_DATE", System.currentTimeMillis())
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        
        // The builder needs the channel to exist, so ensureCallChannel runs first. The
        // notification removes itself when tapped or after 20 seconds, and its full-screen intent
        // opens MainActivity with the number.
        return NotificationCompat.Builder(applicationContext, ensureCallChannel())
            .setSmallIcon(android.R.drawable.ic_menu_call)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(String.format(getString(R.string.notification_press_to_call), number))
            .setCategory(Notification.CATEGORY_CALL)
            .setExtras(Bundle())
            .setAutoCancel(true)
            .setTimeoutAfter(20000)
            .setFullScreenIntent(pendingIntent, true)
            .build()
    }

    /**
     * The channel is created again on every call. For an id that already exists, Android keeps the
     * stored sound, vibration and light settings, so edits here don't reach devices that already
     * have make_calls. The returned literal must stay equal to channelId.
     */
    private fun ensureCallChannel() : String {
        AppLog.debug("Creating FCM notification channel")
        val channelId = "make_calls"
        val channelImportance = NotificationManager.IMPORTANCE_HIGH
        val channelName = "Iniciar llamadas"
        val channel: NotificationChannel = NotificationChannel(channelId, channelName, channelImportance)
        val alarmSound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
        channel.lightColor = Color.GREEN
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.setShowBadge(true)
        channel.enableVibration(true)
        channel.setSound(alarmSound, audioAttributes)
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return "make_calls"
    }

    /**
     * STARTED or later means at least one activity of the process is started, which the code
     * treats as the app being visible.
     */
    private fun isAppVisible() = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
        Lifecycle.State.STARTED)

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.debug("FCM message received from %s", remoteMessage.from)
        if (remoteMessage.data.isNotEmpty()) {
            val number = remoteMessage.data["number"]
            val remoteUserId = remoteMessage.data["user_id"]
            val sentAt = remoteMessage.data["sent_at"]
            val sharedPrefs = AppPreferences.getInstance(applicationContext)
            val userId = sharedPrefs.getString(R.string.user_id)
            val now = System.currentTimeMillis() // millis

            if (number == null || sentAt == null) {
                AppLog.warn("FCM message discarded: not a call (number: %s,  sentAt: %s", number, sentAt)
            } else if (now - sentAt.toLong() > 60000) {
                AppLog.warn("FCM message discarded: stale call")
            } else if (remoteUserId != userId) {
                AppLog.warn("FCM message discarded: value user_id (%s) does not match user's user_id (%s)",
                    remoteUserId, userId)
            } else  {
                // From Android 10, a process in the background cannot start an activity on its
                // own. So a hidden app on those versions falls back to a full-screen notification.
                if (isAppVisible()|| Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    AppLog.debug("%s: creating broadcast notification", if (isAppVisible()) "App visible" else "Android below 10")
                    val intent = Intent(this, MainActivity::class.java)
                    intent.action = "com.quanolio.action.CALL"
                    intent.putExtra("call_to_number", number)
                    intent.putExtra("ORIGIN", "Direct intent")
                    intent.putExtra("INTENT_CREATION_DATE", System.currentTimeMillis())
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                } else {
                    AppLog.debug("Creating call notification")
                    // The seed is the current time, so two messages in the same millisecond get
                    // the same id, and the second notification replaces the first.
                    val id = Random(System.currentTimeMillis()).nextInt()
                    val notification = createCallNotification(id, number)
                    with(NotificationManagerCompat.from(this)) {
                        notify(id, notification)
                    }
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        val sharedPrefs = AppPreferences.getInstance(this)
        AppLog.debug("Storing new FCM token")
        // The token is saved before any upload, so it is kept even if updateFcmToken fails.
        sharedPrefs.setSecureString(R.string.fcm_token,token)
        // Without an access token, the new FCM token is only stored; the next login sends it.
        if (sharedPrefs.getSecureString(R.string.access_token) != null) {
            CrmClient.getInstance(applicationContext).updateFcmToken(token)
        }
    }

    companion object {
    }
}
