/*
 * Turns incoming push messages into system notifications. Each message first makes sure the
 * silent, low-importance channel exists. Then it builds a notification from the message's title
 * and body, optionally with a downloaded picture. The data field "notifType" chooses how it is
 * posted. A "lunchapp" message gets a tap action that opens MainActivity with the package id. A
 * "promo" message may get custom collapsed and expanded layouts. Any other message is posted
 * plainly. A refreshed push token is saved in the app preferences.
 */
package com.hrm.android.market.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.Random;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class FireBaseMessagingService extends FirebaseMessagingService  {
    /**
     * The channel id here must match the one passed to the notification builder, or on API 26+ the
     * notification is not shown.
     */
    public String channelId = "AMC";
    public Bitmap image = null;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FireBase", "onNewToken");
        // The new token is stored so the rest of the app can read it from the preferences later.
        AvvalMarket.appPreferences.setPushToken(token);
    }

    /**
     * Only runs on API 26+, where channels exist. Creating a channel whose id already exists keeps
     * the user's settings, so calling this for every message is harmless.
     */
    public final void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Avval Market";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // On API 26+ the channel must exist before notify is called, which is why it is created
        // here before building the notification.
        createChannel();
        showNotification(remoteMessage);

    }

    public final void showNotification(RemoteMessage remoteMessage) {
        Random random = new Random();
        // A random id makes each message a separate notification instead of replacing the last
        // one. It also serves as the PendingIntent request code, so the extras of different
        // notifications do not overwrite each other under FLAG_UPDATE_CURRENT.
        int notifId = random.nextInt();
        String title=null;
        String bodyMsg=null;

        // Data-only messages carry no notification part, so title and body stay null and the
        // notification shows no text.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            bodyMsg = remoteMessage.getNotification().getBody();
        }

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId);
        notifBuilder.setSmallIcon(R.drawable.icon_notif);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText((CharSequence) bodyMsg);
        // Setting vibration and sound to null matters for devices below API 26, where the channel
        // settings do not apply.
        notifBuilder.setVibrate((long[]) null);
        notifBuilder.setSound((Uri) null);
        notifBuilder.setAutoCancel(true);
        // The picture is fetched synchronously on the thread that delivered the message. If the
        // URL is malformed or the download fails, the error is only printed and the notification
        // is still posted without a picture.
        if(remoteMessage.getNotification()!=null && remoteMessage.getNotification().getImageUrl() != null) {
            try {
                URL url = new URL(remoteMessage.getNotification().getImageUrl().toString());
                URLConnection conn = url.openConnection();
                conn.connect();
                image = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The same bitmap is used as the large icon and as the expanded big picture.
            if(image != null) {
                notifBuilder.setLargeIcon(image);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(image);
                notifBuilder.setStyle(bigPictureStyle);
            }
        }
        // Routes on the data field "notifType". Note that the intent's "notifType" extra is filled
        // from the data key "type", not from "notifType".
        if(remoteMessage.getData()!=null && remoteMessage.getData().get("notifType") !=null){
        // requireNonNull cannot throw here, because the enclosing check already ruled out null.
        if (Objects.requireNonNull(remoteMessage.getData().get("notifType")).equals("lunchapp")){
            Log.d("FireBase", "notif: "+remoteMessage.getData().toString());
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("hasNotif",true);
            intent.putExtra("notifType",remoteMessage.getData().get("type"));
            intent.putExtra("packageId",remoteMessage.getData().get("packageId"));
            // FLAG_UPDATE_CURRENT together with the per-message request code keeps this intent's
            // packageId extra separate from other pending notifications.
            PendingIntent pendingIntent1 = PendingIntent.getActivity(this, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifBuilder.setContentIntent(pendingIntent1);
            notificationHelper.notify(notifId, notifBuilder.build());
            return;
        }}

        if(remoteMessage.getData()!=null && remoteMessage.getData().get("notifType") !=null){
        if (Objects.requireNonNull(remoteMessage.getData().get("notifType")).equals("promo")){
            // A "promo" message without "imageURL" is posted plain by the call before the return.
            if (remoteMessage.getData().get("imageURL") != null) {
                    try {
                        URL url = new URL(remoteMessage.getData().get("imageURL"));
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        image = BitmapFactory.decodeStream(conn.getInputStream());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Both custom views get the same title, body and picture. They are only
                    // attached when a picture was decoded; otherwise the standard layout is used.
                    RemoteViews collapsedView = new RemoteViews(getPackageName(),R.layout.expanded_notification_small);
                    collapsedView.setTextViewText(R.id.notification_expanded_title,title);
                    collapsedView.setTextViewText(R.id.notification_expanded_body,bodyMsg);
                    collapsedView.setImageViewBitmap(R.id.notification_expanded_imageView, image);

                    RemoteViews expandedView = new RemoteViews(getPackageName(),R.layout.expanded_notification_large);
                    expandedView.setTextViewText(R.id.notification_expanded_title,title);
                    expandedView.setTextViewText(R.id.notification_expanded_body,bodyMsg);
                    expandedView.setImageViewBitmap(R.id.notification_expanded_imageView, image);

                    if (image != null) {
                        notifBuilder.setCustomContentView(collapsedView);
                        notifBuilder.setCustomBigContentView(expandedView);
                    }
                }
            notificationHelper.notify(notifId, notifBuilder.build());
            return;
        }}
        // Messages with no "notifType", or with an unrecognized one, are posted without a tap
        // action.
        notificationHelper.notify(notifId, notifBuilder.build());
    }

}
