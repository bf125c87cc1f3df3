/*
 * Checks that NotificationActionFactory turns a push message's rich buttons into notification
 * actions, and that each action works when fired. The first test covers which button types give an
 * action and in what order. The second fires the actions under Robolectric. The open-url action
 * goes through ProxyNotificationActionActivity to an ACTION_VIEW intent, and the reply action's
 * broadcast logs the typed RemoteInput text. The dismiss action cancels notification 7.
 */
package com.cynovio.android.notification.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        // The second test turns debug mode on before it checks the reply log, and this resets it
        // so later tests start with it off.
        CynoVioSdk.setDebugMode(false);
    }

    /**
     * Wraps the given buttons in a RichMessage, the shape createActions reads its buttons from.
     */
    private static CynoVioPushMessage message(ButtonInfo... buttons) {
        return new CynoVioPushMessage(new RichMessage(Arrays.asList(buttons)));
    }

    @Test
    public void oneActionPerHandledButtonType() {
        // Five buttons but four expected titles: SHARE gives no action, while the lower-case
        // "open_url" still gives Visit, so type matching ignores case.
        CynoVioPushMessage message = message(new ButtonInfo("OPEN_APP", "Open", null, null),
                new ButtonInfo("SHARE", "Share", null, null),
                new ButtonInfo("REPLY", "Reply", "Your answer", null),
                new ButtonInfo("open_url", "Visit", null, "https://portal.example/"),
                new ButtonInfo("DISMISS", "Close", null, null));
        // 7 is the notification id the actions act on, the same id the second test posts and
        // expects to be cancelled.
        List<NotificationCompat.Action> actions = NotificationActionFactory.createActions(app, 7, "channel", message);

        List<String> titles = new ArrayList<>();
        for (NotificationCompat.Action action : actions) {
            titles.add(action.getTitle().toString());
        }
        assertEquals(Arrays.asList("Open", "Reply", "Visit", "Close"), titles);
        // Index 1 is REPLY because SHARE was dropped, and the hint passed as its third ButtonInfo
        // argument becomes the RemoteInput label.
        assertEquals("Your answer", actions.get(1).getRemoteInputs()[0].getLabel());
        // The shadow's saved intent shows where the PendingIntent leads without sending it.
        Intent open = shadowOf(actions.get(0).getActionIntent()).getSavedIntent();
        assertEquals(ProxyNotificationActionActivity.class.getName(), open.getComponent().getClassName());
        // A message without a rich part yields null, not an empty list.
        assertNull(NotificationActionFactory.createActions(app, 7, "channel", new CynoVioPushMessage(null)));
    }

    @Test
    public void actionsAreCarriedOut() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel is created first so that notification 7 is actually posted and can be seen
        // among the active notifications.
        manager.createNotificationChannel(new NotificationChannel("channel", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new NotificationCompat.Builder(app, "channel").setSmallIcon(android.R.drawable.star_on).build();
        CynoVioSdk.setDebugMode(true);
        List<NotificationCompat.Action> actions = NotificationActionFactory.createActions(app, 7, "channel",
                message(new ButtonInfo("OPEN_URL", "Visit", null, "https://portal.example/news"),
                        new ButtonInfo("REPLY", "Reply", "Answer", null),
                        new ButtonInfo("DISMISS", "Close", null, null)));

        // Open url: the proxy activity sends its content intent, which views the link.
        manager.notify(7, notification);
        Intent proxyIntent = shadowOf(actions.get(0).getActionIntent()).getSavedIntent();
        // Building the activity from the saved intent runs its onCreate the way a tap on the
        // action would.
        ProxyNotificationActionActivity proxy = Robolectric.buildActivity(ProxyNotificationActionActivity.class, proxyIntent).create().get();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.example/news", view.getDataString());
        assertTrue(proxy.isFinishing());
        // Opening the link also removed notification 7.
        assertEquals(0, manager.getActiveNotifications().length);

        // Reply: the receiver reads the typed text under the RemoteInput's key.
        NotificationCompat.Action reply = actions.get(1);
        Bundle typed = new Bundle();
        // The text is stored under the action's own result key, which is where the receiver looks
        // it up.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "See you");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.getActionIntent().send(app, 0, fillIn);
        // Idling the main looper delivers the broadcast sent through the PendingIntent before the
        // log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // This log entry is expected only because debug mode was switched on at the top of this
        // test.
        assertTrue(ShadowLog.getLogsForTag("NotificationAction").stream().anyMatch(log -> log.msg.equals("Reply: See you")));

        // Dismiss removes the notification.
        manager.notify(7, notification);
        // The notification was posted again just before, because the open-url step had removed it,
        // so this check proves that dismiss removes it on its own.
        actions.get(2).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
