/*
 * Checks the talk view screen. Opening a talk loads its content, author, view count, replies and
 * photos, and the list shows the reply count once the view returns. A talk removed from the
 * backend, or a stopped backend, makes the view show an error message. A push intent to the main
 * screen opens the talk once the tab set exists. PNG holds image bytes that the tests store on the
 * backend as photos, and text reads a TextView by id for other talk tests as well.
 */
package com.privafen.app.talk;

import static com.privafen.app.talk.TalkListTest.back;
import static com.privafen.app.talk.TalkListTest.openRow;
import static com.privafen.app.talk.TalkListTest.rowText;
import static com.privafen.app.talk.TalkListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class TalkViewTest extends BackendTest {
    /**
     * TalkWriteTest also writes these bytes into the cache files it returns as gallery picks.
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a talk with two photos and one reply, then checks the screen, the backend view count
     * and the list row after returning.
     */
    @Test
    public void readTalk_contentViewCountPhotosAndReplies_countBackInList() throws Exception {
        Backend.Account author = backend.addUser("applicant", "김민수", "device-2");
        Backend.Account me = backend.addUser("applicant", "이영희", "device-1");
        // Two stored images give the talk two photos, so the container later has two children.
        JSONObject talk = backend.talk.addTalk(author, "default", "같이 일할 분 찾아요")
                .put("photos", new JSONArray().put(backend.server.storeImage("a.png", PNG)).put(backend.server.storeImage("b.png", PNG)));
        backend.talk.replies.add(new JSONObject().put("idx", 100).put("pIdx", talk.getInt("idx")).put("cPIdx", -1).put("depth", 0)
                .put("userid", author.userid()).put("targetid", "").put("content", "연락 주세요").put("regDate", Backend.now()));
        TalkActivity list = openTab(startAs(me), "talk");

        TalkViewActivity view = openRow(list, 0);
        assertEquals("같이 일할 분 찾아요", text(view, R.id.content_tv));
        assertTrue(text(view, R.id.info_tv).startsWith("김민수"));
        // One opening counts one view, both on screen and in the backend record.
        assertEquals("조회수: 1", text(view, R.id.view_cnt_tv));
        assertEquals(1, backend.talk.talk(talk.getInt("idx")).getInt("viewCnt"));
        ListView replies = view.findViewById(R.id.talk_reply_lv);
        assertEquals(1, replies.getAdapter().getCount());
        // The photos come from the stand-in; each becomes tappable once loaded.
        LinearLayout photos = view.findViewById(R.id.photo_container_ll);
        assertEquals(2, photos.getChildCount());
        // waitFor polls until both listeners are set; an assert made straight after opening could
        // run before either image has loaded.
        assertTrue(Device.waitFor(() -> photos.getChildAt(0).hasOnClickListeners() && photos.getChildAt(1).hasOnClickListeners()));

        back(list, view);
        assertEquals(1, rows(list));
        // The row ends with the reply count in parentheses, here (1) for the seeded reply.
        assertTrue(rowText(list, 0).endsWith("(1)"));
    }

    /**
     * A talk removed after the list loaded, and a stopped backend, each show their own toast; the
     * list keeps its rows.
     */
    @Test
    public void deletedTalk_orServerGone_closeWithTheirMessage() throws Exception {
        Backend.Account author = backend.addUser("applicant", "김민수", "device-2");
        JSONObject gone = backend.talk.addTalk(author, "default", "지워질 토크");
        backend.talk.addTalk(author, "default", "남는 토크");
        TalkActivity list = openTab(startAs(backend.addUser("applicant", "이영희", "device-1")), "talk");

        // The talk is removed after the list has loaded, so its row is still shown; row 1 is the
        // removed talk, as the toast shows.
        backend.talk.talks.remove(gone);
        TalkViewActivity view = openRow(list, 1);
        assertEquals("삭제되거나 존재하지 않는 게시물입니다.", ShadowToast.getTextOfLatestToast());
        back(list, view);

        // With the backend stopped, loading fails with the general error message, and the list
        // keeps both rows from its earlier load.
        backend.stop();
        view = openRow(list, 0);
        assertEquals("정보를 불러오는 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        back(list, view);
        assertEquals(2, rows(list));
    }

    /**
     * A push intent opens its talk only after the main screen's tabs exist.
     */
    @Test
    public void pushDeepLink_opensTheTalkOnceTabsExist() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        JSONObject talk = backend.talk.addTalk(backend.addUser("applicant", "김민수", "device-2"), "job", "알림으로 연 토크");
        // The set-up startAs does, then the start from a push's intent.
        me.certification = backend.newCertification("01012345678").put("status", "success");
        Device.joinedBefore("owner@example.com");
        // The tab and talkIdx extras ask the main screen to select the talk tab and open that
        // talk.
        Intent push = new Intent(Device.app(), MainActivity.class).putExtra("tab", "talk").putExtra("talkIdx", talk.getInt("idx"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Waits until the tab tagged more exists, then checks that the push selected the talk tab.
        assertTrue(Device.waitFor(() -> shadowOf(tabs).getSpecByTag("more") != null));
        assertEquals("talk", tabs.getCurrentTabTag());

        // Device.next() gives the view screen started for the pushed talk.
        TalkViewActivity view = Device.next();
        Device.settle();
        assertEquals("알림으로 연 토크", text(view, R.id.content_tv));
    }
}
