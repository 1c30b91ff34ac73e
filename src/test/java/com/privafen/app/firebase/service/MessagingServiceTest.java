/*
 * Tests of the push message handler, run against the in-process Backend. push hands a data map
 * straight to a newly created MessagingService. posted reads the shadow NotificationManager
 * without group summaries. tap follows a notification's content intent through FCMRedirector to
 * MainActivity and delivers it to the running main as a new intent, so that tab can read the
 * selected tab. The tests cover four areas: chats being stored and notified, cases where no
 * notification is posted, channel choice from settings, and routing by pushType along with the OTP
 * and isValidApp messages.
 */
package com.privafen.app.firebase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.firebase.messaging.RemoteMessage;
import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.firebase.FCMRedirector;
import com.privafen.app.main.MainActivity;
import com.privafen.app.message.MessageActivity;
import com.privafen.app.message.model.Message;
import com.privafen.app.talk.TalkViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.chat2.BlockListManager;
import app.chat2.MessageHelper;
import app.util.AppUtils;
import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest extends BackendTest {

    /** The push service hands the app's MessagingService a data message. */
    private void push(Map<String, String> data) {
        // Each call builds and creates its own service, so anything kept between pushes lives in
        // preferences, MessageHelper or the notification manager.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@example").setData(data).build());
    }

    /** The notifications posted, without the group summary. */
    private List<Notification> posted() {
        return shadowOf(Device.app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).collect(Collectors.toList());
    }

    /** The user taps the notification: FCMRedirector brings the running MainActivity the tab. */
    private void tap(MainActivity main, Notification notification) {
        // Drains earlier starts so the next started activity read below is the one FCMRedirector
        // made.
        while (shadowOf(Device.app()).getNextStartedActivity() != null) {
            // screens started before
        }
        // The PendingIntent's saved intent is what the system would start on a tap.
        Intent redirect = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(FCMRedirector.class, redirect).setup().get().isFinishing());
        Intent toMain = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // main is already running, so the forwarded intent reaches it through onNewIntent, where
        // the tab is switched.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
    }

    private String tab(MainActivity main) {
        return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void chatPush_storesTheChat_postsItsNotification_andTheTapOpensTheMessageTab() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account other = backend.addUser("applicant", "박두리", "device-2");
        MainActivity main = startAs(me);
        push(backend.chat.push(backend.chat.deliver(other, me, "text", "안녕하세요")));

        // A non-negative index shows MessageHelper stored a chat with the sender.
        assertTrue(MessageHelper.getInstance(main).getpIdx(other.userid()) >= 0);
        Notification notification = posted().get(0);
        // With default settings the chat channel is default2_sound_vibe; with isPushSound off it
        // is default2_vibe, as the next test checks.
        assertEquals("default2_sound_vibe", notification.getChannelId());
        assertEquals("박두리", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("안녕하세요", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("applicant", tab(main));
        tap(main, notification);
        assertEquals("message", tab(main));
    }

    @Test
    public void noNotification_forABlockedSenderOrTheOpenChat_orWhenRejected_andSettingsChooseTheChannel() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account blocked = backend.addUser("applicant", "박두리", "device-2");
        Backend.Account talking = backend.addUser("applicant", "이세리", "device-3");
        startAs(me);
        // The block is written locally before the push, so the handler drops the message at once.
        BlockListManager.getInstance(Device.app()).insert(blocked.userid(), "block");
        push(backend.chat.push(backend.chat.deliver(blocked, me, "text", "차단된 쪽지")));
        assertTrue(posted().isEmpty());
        // Besides not notifying, the handler does not store a chat from a blocked sender: the
        // index is -1.
        assertEquals(-1, MessageHelper.getInstance(Device.app()).getpIdx(blocked.userid()));

        Message chat = new Message();
        chat.setUserid(talking.userid());
        chat.setNickname("이세리");
        // Opening MessageActivity with a Message for this sender makes it the open chat, so the
        // push is stored but not notified.
        ActivityController<MessageActivity> open = Robolectric.buildActivity(MessageActivity.class,
                new Intent(Device.app(), MessageActivity.class).putExtra("message", chat)).setup();
        push(backend.chat.push(backend.chat.deliver(talking, me, "text", "대화 중 쪽지")));
        assertTrue(posted().isEmpty());
        assertTrue(MessageHelper.getInstance(Device.app()).getpIdx(talking.userid()) >= 0);
        // Pausing ends the open chat; without it the last push below would post nothing either.
        open.pause();

        // isPushReject stops every notification; isPushSound false stays set for the next push and
        // picks the channel.
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("isPushSound", false).putBoolean("isPushReject", true).commit();
        push(backend.chat.push(backend.chat.deliver(talking, me, "text", "거부 중 쪽지")));
        assertTrue(posted().isEmpty());
        PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("isPushReject", false).commit();
        push(backend.chat.push(backend.chat.deliver(talking, me, "text", "소리 없는 쪽지")));
        assertEquals("default2_vibe", posted().get(0).getChannelId());
    }

    @Test
    public void pushTypes_openTheInterviewTab_theApplicant_andTheTalk() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        MainActivity main = startAs(me);
        push(Map.of("userid", "user9", "nickname", "지원자 알림", "msg", "새 지원자가 있습니다.", "pushType", "interview"));
        tap(main, posted().get(0));
        assertEquals("interview", tab(main));

        // Clearing the earlier notifications makes posted().get(0) the notification from the next
        // push.
        Device.app().getSystemService(NotificationManager.class).cancelAll();
        push(Map.of("userid", "user7", "nickname", "추천 인재", "msg", "새 이력서", "pushType", "applicant"));
        tap(main, posted().get(0));
        // An applicant push opens that applicant's screen by userid and leaves the tab as it was.
        Intent view = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(ApplicantViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("user7", view.getStringExtra("userid"));
        assertEquals("applicant", tab(main));

        Device.app().getSystemService(NotificationManager.class).cancelAll();
        // For a talk push, msg is JSON: its msg field becomes the notification text and talkIdx 5
        // becomes the idx extra of the talk screen.
        push(Map.of("userid", "user7", "nickname", "토크", "msg", "{\"msg\":\"새 댓글\",\"talkIdx\":5}", "pushType", "talk"));
        assertEquals("새 댓글", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        tap(main, posted().get(0));
        Intent talk = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(TalkViewActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(5, talk.getIntExtra("idx", -1));
    }

    @Test
    public void otpConfirmsTheDevice_andAnInvalidAppStopsTheStart() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        // The OTP message makes the handler confirm this device with the Backend.
        push(backend.chat.otp(me));
        assertTrue(backend.chat.confirmedDevices.contains(me.userid()));

        // isValidApp false is kept by the app: the next MainActivity shows a toast, finishes and
        // never sends the setup/ request.
        push(Map.of("isValidApp", "false"));
        assertFalse(AppUtils.isValidApp(Device.app()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("서비스 이용이 중지되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertFalse(backend.server.log().contains("setup/"));

        push(Map.of("isValidApp", "true"));
        assertTrue(AppUtils.isValidApp(Device.app()));
    }
}
