/*
 * Posts a notification about a package expiring when the receiver gets a broadcast. The title,
 * text and checkout link come from user preferences, with built-in defaults when a key is absent.
 * Tapping the notification opens the link through an ACTION_VIEW intent. On Android O and later,
 * the channel is created before the notification is posted.
 */
package th.co.mirilix.formula.main

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v4.app.NotificationCompat

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_util.JPreference

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        /**
         * The same ID is used for the builder and for the channel created on Android O and later,
         * so posted notifications land in that channel.
         */
        private var CHANNEL_ID = "th.co.mirilix.formula.channelId"
    }

    override fun onReceive(context: Context, intent: Intent){
        val prefUser = JPreference(context, context.resources.getString(R.string.CONFIG_USER))
        val title   = prefUser.getString(context.resources.getString(R.string.KEYWORD_TITLE_EXPIRED),"Package will expire")
        val message = prefUser.getString(context.resources.getString(R.string.KEYWORD_DETAIL_EXPIRED),"The next 2 months the package will expire")

        // The stored link is parsed as a URI for an ACTION_VIEW intent, so a user-chosen app can
        // open it.
        val link = prefUser.getString(context.resources.getString(R.string.KEYWORD_CHECKOUT),"https://www.checkout.example/")
        val intentNoti = Intent(Intent.ACTION_VIEW).setData(Uri.parse(link.toString()))
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each broadcast.
        val pendingIntent = PendingIntent.getActivities(context, 0, arrayOf(intentNoti),PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)

        val notification = builder
            .setContentTitle(title.toString())
            .setContentText(message.toString())
            .setTicker("New Message Alert!")
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second channel, so running
            // this on every broadcast is fine.
            val channel = NotificationChannel(CHANNEL_ID, "NotificationEX", NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.lightColor = Color.YELLOW
            channel.enableVibration(true)
            // The first value is the delay before vibrating starts. After that, the values
            // alternate between on and off times in milliseconds.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed ID of 0 makes each alarm replace the earlier expiry notification instead of
        // stacking a new one.
        notificationManager.notify(0, notification)
    }
}
