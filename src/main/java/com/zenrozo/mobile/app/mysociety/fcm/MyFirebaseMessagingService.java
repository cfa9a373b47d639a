/*
 * Handles Firebase Cloud Messaging callbacks. When a message carries a notification payload, it
 * posts a system notification on the "Default" channel that opens MainActivity; data-only messages
 * are ignored. When the token changes, it stores the new token in the "pref" preferences under
 * fcm_token and then starts FcmTokenRegistrationService. getSavedToken reads that stored token
 * back.
 */
package com.zenrozo.mobile.app.mysociety.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    Context context;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // A data-only message has no notification to show.
        if (message.getNotification() == null) return;
        Log.i("Message :", message.getNotification().getBody());

        Intent intent=new Intent(this, MainActivity.class);
        // RemoteMessage is Parcelable, so the whole message travels in the intent under the "data"
        // extra for MainActivity.
        intent.putExtra("data",message);
        // If MainActivity is already in the task, the activities above it are closed and it comes
        // to the front instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, so tapping the notification opens
        // the activity a single time.
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0, intent,PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this,
                "Default")
                .setSmallIcon(R.mipmap.launcher)
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())

                .setAutoCancel(true)
                .setContentIntent(pendingIntent);



        NotificationManager notificationManager=
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and a notification posted there without a
        // channel is not shown. Creating a channel with an existing ID does not add a duplicate,
        // so running this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed ID 0 makes each new notification replace the previous one rather than
        // stacking.
        notificationManager.notify(0,notificationBuilder.build());

    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // save token to prefrences.

    getSharedPreferences("pref", Context.MODE_PRIVATE)
            .edit()
            .putString("fcm_token", token)
            .apply();
        Log.i("Token", token);
    // fire the intent and start the token registration service
        Intent intent = new Intent(this, FcmTokenRegistrationService.class);
        // The service starts only after apply(). apply updates the in-memory preferences at once,
        // so getSavedToken already returns the new token while the disk write is still pending.
        startService(intent);
}
/**
 * Returns the literal text "empty", not null, when no token has been saved, so callers have to
 * compare against that word.
 */
public static String getSavedToken(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("fcm_token", "empty");
}
    }
