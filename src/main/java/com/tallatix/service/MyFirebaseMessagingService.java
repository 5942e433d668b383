/*
 * Turns incoming Firebase messages into a custom notification that opens a resource screen.
 * onMessageReceived reads the data payload into one of two model fields and lets a notification
 * payload override title and body. It then either notifies at once or first fetches a large icon
 * through FileCacheManager, whose cache-hit, download and failure callbacks also end in
 * showNotification. showNotification picks the target activity from the resource type. The two
 * model fields are shared between these steps and are replaced, not cleared, by later messages of
 * the same type.
 */
package com.tallatix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.tallatix.AhaApplication;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.DiyEditActivity;
import com.tallatix.engine.locker.util.LockerStreamHandler;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.ResMode;
import com.tallatix.net.FileCacheManager;
import com.tallatix.util.EventTracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.InputStream;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set only for resource type 1 and sent to DetailActivity as an intent extra.
     */
    private ResMode resMode;
    /**
     * Set only for resource type 4 and handed to DiyEditActivity through the application object
     * rather than the intent.
     */
    private DiyResModel diyResModel;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("MyFirebaseMsgService", "receice msg");

        // Stays -1 when either resource field is missing, and showNotification then returns
        // without posting anything.
        int resourceTypeInt = -1;
        String title = "";
        String body = "";
        String imageUrl = "";
        if (remoteMessage.getData().size() > 0) {
            Log.i("MyFirebaseMsgService", "data size = " + remoteMessage.getData().size());
            Map<String,String> data = remoteMessage.getData();
            String pkgName = data.get("pkgName");
            String resourceType = data.get("resourceType");
            String resourceId = data.get("resourceId");
            // A missing key yields null; TextUtils.isEmpty treats null as empty, so an absent
            // title, body or icon URL is handled like an empty one.
            title = data.get("title");
            body = data.get("body");
            imageUrl = data.get("largeIconUrl");

            EventTracker.trackEvent("FCM", "action_fcm_receive", pkgName, 0L);
            int id = -1;
            // Both values must be present or neither is parsed; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which is not caught here.
            if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType)) {
                 resourceTypeInt = Integer.parseInt(resourceType);
                 id = Integer.parseInt(resourceId);
            }

            // Example: resourceType "4" and resourceId "37" build a DiyResModel with id 37; any
            // type other than 1 or 4 builds no model.
            if (resourceTypeInt == 1) {
                resMode = new ResMode();
                resMode.resourceId = id;
                resMode.pkgName = pkgName;
                resMode.resourceType = 1;
                resMode.isNotification = 1;
            } else if (resourceTypeInt == 4) {
                diyResModel = new DiyResModel();
                diyResModel.pkgName = pkgName;
                diyResModel.resourceId = id;
                diyResModel.resourceType = resourceTypeInt;
                diyResModel.isNotification = true;
            }
        }

        // A notification payload replaces the data payload's title and body unconditionally, even
        // when its own fields are null.
        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
            Log.i("MyFirebaseMsgService", "body:" + body);
            Log.i("MyFirebaseMsgService", "title:" + title);
        }

        // Without an icon URL the notification is posted immediately with no large icon.
        if (TextUtils.isEmpty(imageUrl)) {
            showNotification(body, title, resourceTypeInt, null);
        } else {
            downloadImageAndNotify(imageUrl, body, title, resourceTypeInt);
        }
    }

    private void showNotification(String body, String title, int type, Bitmap largeIcon) {
        Intent intent;

        // The type decides the destination; for type 4 the model travels through the application
        // object, not through the intent.
        if (type == 4) {
            intent = new Intent(this, DiyEditActivity.class);
            AhaApplication.getInstance().diyResModel = diyResModel;
        } else if (type == 1) {
            intent = new Intent(this, DetailActivity.class);
            intent.putExtra("param_name", resMode);
        } else {
            return;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent fires at most once; a newer
        // message replaces the extras of one not yet fired.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // On API 26 and later a channel with this same id is created below before notify, since
        // the builder posts to it.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon48px)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // The custom layout replaces the standard content; the title, body and icon views are only
        // overwritten when a value is present, otherwise they keep what the layout defines.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);

        if (!TextUtils.isEmpty(title)) {
            contentView.setTextViewText(R.id.notification_tv_title, title);
        }

        if (!TextUtils.isEmpty(body)) {
            contentView.setTextViewText(R.id.notification_tv_content, body);
        }

        if (largeIcon != null) {
            contentView.setImageViewBitmap(R.id.notification_icon, largeIcon);
        }

        notificationBuilder.setContent(contentView);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0, so each new message replaces the notification shown before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void downloadImageAndNotify(String imageUrl, final String body, final String title,
                                        final int type) {
        Log.i("MyFirebaseMsgService", "url = " + imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            // Icons are kept in the "diy/notification" cache, so a repeated URL can be served
            // through onCacheHit without downloading.
            FileCacheManager fileCacheManager = FileCacheManager.getInstance(this, "diy/notification");
            fileCacheManager.fetch(imageUrl, new FileCacheManager.DownloadListener() {
                @Override
                public void onCacheHit(InputStream inputStream) {
                    // decodeStream returns null for data it cannot decode, which showNotification
                    // treats as no icon; the stream is closed only after the notification is
                    // posted.
                    Bitmap largeIcon = BitmapFactory.decodeStream(inputStream);
                    showNotification(body, title, type, largeIcon);
                    LockerStreamHandler.close(inputStream);
                }

                @Override
                public void onFailure() {
                    // A failed fetch still posts the notification, just without the large icon.
                    showNotification(body, title, type, null);
                }

                @Override
                public void onDownloaded(InputStream inputStream) {
                    Bitmap largeIcon = BitmapFactory.decodeStream(inputStream);
                    showNotification(body, title, type, largeIcon);
                    LockerStreamHandler.close(inputStream);
                }

                @Override
                public void onLength(int length) {
                    /** ignored **/
                }

                @Override
                public void onProgress(int progress) {
                    /** ignored **/
                }
            });
        }
    }
}
