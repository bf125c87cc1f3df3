/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived through receive()
 * and reads the results from Robolectric's shadow NotificationManager. Posted notifications add up
 * within a test, so each count includes every earlier receive. The first test covers token
 * storage, the notification's tap intent and the hand-off from MainActivity to IntroActivity. The
 * second covers suppressing notifications for the chat room that NewWebViewActivity tracks as
 * open.
 */
package com.sydeno.app.kunglin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.messaging.RemoteMessage;
import com.sydeno.app.kunglin.R;
import com.sydeno.app.kunglin.activities.IntroActivity;
import com.sydeno.app.kunglin.activities.MainActivity;
import com.sydeno.app.kunglin.activities.NewWebViewActivity;
import com.sydeno.app.kunglin.common.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        // setupService creates the service and runs its onCreate, as the system would before it
        // delivers a message.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Gives every notification posted so far, not only the latest one.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Builds a data-only message carrying the five keys the service reads; "to" is just the
     * destination the builder needs.
     */
    private void receive(String section, String sectionVal, String url) {
        Map<String, String> data = new HashMap<>();
        data.put("section", section);
        data.put("sectionVal", sectionVal);
        data.put("url", url);
        data.put("title", "Title");
        data.put("body", "Body");
        service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    /** The token is stored for the login; a data message posts a notification that opens Main with its url. */
    @Test
    public void tokenAndNotification() {
        service.onNewToken("token-1");
        // An empty token after a real one must leave the stored token as it was, so the value
        // checked next is still "token-1".
        service.onNewToken("");
        assertEquals("token-1", new Preferences(app).getValue("pref_regid_key", ""));

        String url = "https://portal.example/m/notice/view.php?idx=7";
        receive("notice", "7", url);
        assertEquals(1, notifications().size());
        // The shadow of the notification's PendingIntent gives back the Intent that a tap would
        // send.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("action_push_url"));
        assertEquals("7", open.getStringExtra("action_section_value"));

        // Main, opened by the notification, hands the push on to the intro.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // With a push url in its intent, MainActivity starts IntroActivity and copies the url and
        // the section value under the "_from_main" keys.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(url, intro.getStringExtra("action_push_url_from_main"));
        assertEquals("7", intro.getStringExtra("action_section_value_from_main"));
    }

    /** No notification for the chat room open in NewWebViewActivity, which tracks it. */
    @Test
    public void noNotificationForViewedChatRoom() {
        NewWebViewActivity chat = Robolectric.buildActivity(NewWebViewActivity.class, new Intent(app, NewWebViewActivity.class)
                .putExtra("key_web_url", "https://portal.example/m/chat/chatList.php")).setup().get();
        WebView web = chat.findViewById(R.id.wb_main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A false result lets the WebView load the talk page itself. Going by the test's doc, this
        // is also where the activity records room 12 as open.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.example/m/chat/talk.php?chatNo=12"));

        // Room 12 is the one being viewed, so no notification is posted.
        receive("chat", "12", "https://portal.example/m/chat/talk.php?chatNo=12");
        assertEquals(0, notifications().size());
        // A different room, 13, still notifies, which makes the count 1.
        receive("chat", "13", "https://portal.example/m/chat/talk.php?chatNo=13");
        assertEquals(1, notifications().size());

        // Finishing a non-talk page clears the tracked room, so room 12 now notifies too and the
        // count reaches 2.
        client.onPageFinished(web, "https://portal.example/m/chat/chatList.php");
        receive("chat", "12", "https://portal.example/m/chat/talk.php?chatNo=12");
        assertEquals(2, notifications().size());
    }
}
