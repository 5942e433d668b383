/*
 * Drives the FCM messaging service with data messages built in the test and inspects what it
 * posts. That covers the custom notification view's title, text and downloaded icon, and the
 * activity its content intent opens: a detail screen for type 1 and the DIY editor for type 4.
 * Icons come from the class-wide local server. The service fetches them on a worker thread, so
 * push polls the notification manager before reading the notification. A last test checks that a
 * refreshed token reaches AppsFlyer.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.tallatix.activity.DetailActivity;
import com.tallatix.activity.DiyEditActivity;
import com.tallatix.model.ResMode;
import com.tallatix.service.MyFirebaseInstanceIDService;
import com.tallatix.service.MyFirebaseMessagingService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import diy.photo.editor.frame.live.wallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @ClassRule
    public static final ExternalResource SERVER = AppHost.server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a data message to the service as FCM would; returns the notification posted, or null. */
    private Notification push(String type, String id, String icon) throws Exception {
        // pkgName, title and body are always set. The type and id pair and the icon URL are added
        // only when given, so push(null, null, null) sends a message with no resource type.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("pkgName", "example.push")
                .addData("title", "New scene").addData("body", "Have a look");
        if (type != null) {
            message.addData("resourceType", type).addData("resourceId", id);
        }
        if (icon != null) {
            message.addData("largeIconUrl", "http://www.api.example/lwps/files/" + icon);
        }
        // The service is created through Robolectric and the message is delivered by calling
        // onMessageReceived directly on the test thread.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 100 times at 50 ms, about five seconds in all, and only when an icon was
        // requested. Without an icon, the notification is expected to be there at once.
        for (int t = 0; icon != null && notifications.size() == 0 && t < 100; t++) {
            Thread.sleep(50);  // the icon is fetched on a worker thread
        }
        return notifications.getNotification(0);
    }

    private View shown(Notification n) {
        // The RemoteViews are inflated into a throwaway parent to give real views to read the
        // title, text and icon from.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private static int iconWidth(View shown) {
        // The icon's bitmap width tells the served picture apart from any other: the served
        // preview is 360 pixels wide.
        return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.notification_icon)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void wallpaperMessagePostsANotificationWithTheServersIconThatOpensTheDetail() throws Exception {
        Notification n = push("1", "101", "res101_preview.png");
        View shown = shown(n);
        assertEquals("New scene", ((TextView) shown.findViewById(R.id.notification_tv_title)).getText().toString());
        assertEquals("Have a look", ((TextView) shown.findViewById(R.id.notification_tv_content)).getText().toString());
        assertEquals(360, iconWidth(shown));

        AppHost host = new AppHost();
        // The content intent's saved intent is opened as a tap would open it. The detail screen
        // then loads resource 101 from the server, and the renderer reaching the scene's colour
        // within 20000 shows the load arrived.
        DetailActivity detail = (DetailActivity) host.open(shadowOf(n.contentIntent).getSavedIntent(), -1);
        assertTrue(host.runUntil(() -> detail.getCocos2dxRenderer().getFillColor() == Color.parseColor("#1E88E5"), 20000));
    }

    @Test
    public void diyMessageOpensTheEditorEvenWithoutItsIconAndUntypedMessagesPostNothing() throws Exception {
        // A message without resourceType posts no notification at all.
        assertNull(push(null, null, null));

        // The server has no such file, so the icon fetch fails, yet the notification still posts
        // with its text.
        Notification n = push("4", "401", "missing.png");
        assertEquals("New scene", ((TextView) shown(n).findViewById(R.id.notification_tv_title)).getText().toString());
        assertTrue(iconWidth(shown(n)) != 360);
        assertTrue(new AppHost().open(shadowOf(n.contentIntent).getSavedIntent(), -1) instanceof DiyEditActivity);
        // Opening the editor leaves resource 401 on the application's diyResModel.
        assertEquals(401, AhaApplication.getInstance().diyResModel.resourceId);
    }

    @Test
    public void aLaterWallpaperMessageOpensItsOwnResource() throws Exception {
        // Two wallpaper messages in a row: the intent of the second must carry resource 102 rather
        // than the extras of the first.
        push("1", "101", null);
        Notification n = push("1", "102", null);
        ResMode opened = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("param_name");
        assertEquals(102, opened.resourceId);
    }

    @Test
    public void newTokenReachesTheAttribution() {
        // onTokenRefresh must hand Firebase's current token to AppsFlyer. assertNotNull keeps the
        // equality below from passing when both tokens are null.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertNotNull(AppsFlyerLib.getInstance().getToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppsFlyerLib.getInstance().getToken());
    }
}
