/*
 * Turns an incoming Firebase Cloud Messaging notification into a system notification that opens
 * Activity_Main when tapped. Firebase calls onMessageReceived for each delivered message. It logs
 * the sender and any data, and passes the body to sendNotification only when a notification part
 * is present. sendNotification builds the tap intent, creates the channel on Android O and later,
 * then posts the notification. New tokens are only logged.
 */
package th.co.mirilix.formula.z_service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main

class FCMMessageService : FirebaseMessagingService() {

    var TAG = "MyFirebaseMessagingService"

    override fun onNewToken(token: String?) {
        Log.d("Activity_Main", "Token : " + token)
    }

    override fun onMessageReceived(remoteMessage : RemoteMessage){
        Log.d(TAG,"FROM : " + remoteMessage.from)
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG,"Message data : " + remoteMessage.data)
        }
        // A message that carries only data stops after the logging above, and no notification is
        // shown for it.
        remoteMessage.notification?.let {
            Log.d(TAG,"Message body : " + remoteMessage.notification!!.body)
            sendNotification(remoteMessage.notification!!.body)
        };
    }

    fun sendNotification(messageBody: String?) {
        var intent = Intent(this, Activity_Main::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        var pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        // The builder and the channel below share this id, so the notification is posted into the
        // channel that is created for it.
        var notificationChannelId = getString(R.string.app_name) + "2018"
        var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        var notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, where a notification needs a channel with a matching
        // id; on older versions NotificationCompat ignores the id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var channel = NotificationChannel(notificationChannelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // Because the id is fixed at 0, each new message replaces the notification left from the
        // previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
