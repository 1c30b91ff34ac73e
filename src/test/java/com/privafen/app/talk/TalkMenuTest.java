/*
 * Covers the menu on a talk's view screen: modify, bump and delete for the user's own talk, and
 * report and block for another user's talk. talkMenu opens the menu, asserts that delete shows
 * only for own talks and report only for others', then runs one item. confirm presses the positive
 * button of the newest dialog. Both tests go from the list to the view and back through helpers
 * shared from TalkListTest. Each change is checked in the backend data and in the list rows after
 * the view hands its result back.
 */
package com.privafen.app.talk;

import static com.privafen.app.talk.TalkListTest.back;
import static com.privafen.app.talk.TalkListTest.clickTab;
import static com.privafen.app.talk.TalkListTest.openRow;
import static com.privafen.app.talk.TalkListTest.rowText;
import static com.privafen.app.talk.TalkListTest.rows;
import static com.privafen.app.talk.TalkReplyTest.submit;
import static com.privafen.app.talk.TalkViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.privafen.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.chat2.BlockListManager;
import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class TalkMenuTest extends BackendTest {

    /** Opens the talk's menu, checks which items it shows, and taps one. */
    static void talkMenu(TalkViewActivity view, boolean own, int item) {
        // Clicking menu_ib shows the popup; getLatestPopupMenu returns the one just shown.
        view.findViewById(R.id.menu_ib).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Delete visibility must equal own and report must be its opposite, so a wrongly built
        // menu fails here before any item runs.
        assertEquals(own, menu.getMenu().findItem(R.id.menu_delete).isVisible());
        assertEquals(!own, menu.getMenu().findItem(R.id.menu_report).isVisible());
        // Runs the item as if tapped; flag 0 asks for no extra behaviour.
        menu.getMenu().performIdentifierAction(item, 0);
        Device.settle();
    }

    /**
     * Settles first so the dialog opened by the menu action exists, and settles again after the
     * click so toasts and data are current when the caller checks them.
     */
    static void confirm() {
        Device.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void ownTalk_modifyBumpAndDelete() throws Exception {
        Backend.Account me = backend.addUser("applicant", "이영희", "device-1");
        // Rows are newest first by updateDate, so second is row 0 and first is row 1; that is why
        // row 1 is opened to modify first.
        JSONObject first = backend.talk.addTalk(me, "default", "첫 토크").put("updateDate", "2024-01-01 10:00:00");
        JSONObject second = backend.talk.addTalk(me, "default", "둘째 토크").put("updateDate", "2024-01-01 10:00:01");
        TalkActivity list = openTab(startAs(me), "talk");

        TalkViewActivity view = openRow(list, 1);
        talkMenu(view, true, R.id.menu_modify);
        // Modify starts the write screen for a result; the plain started-activity entry is
        // consumed too, so later checks on the view see only newer starts.
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        shadowOf(view).getNextStartedActivity();
        TalkWriteActivity write = TalkListTest.start(TalkWriteActivity.class, started.intent);
        assertEquals("토크 수정", text(write, R.id.title_tv));
        EditText content = write.findViewById(R.id.content_et);
        assertEquals("첫 토크", content.getText().toString());
        content.setText("첫 토크 (수정)");
        write.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        // The write screen shows the same register toast for a modify.
        assertEquals("토크를 등록하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("첫 토크 (수정)", first.getString("content"));
        assertEquals("default", first.getString("talkType"));
        // Hands the write screen's result back to the view, after which the view shows the new
        // content.
        shadowOf(view).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        Device.settle();
        assertEquals("첫 토크 (수정)", text(view, R.id.content_tv));
        back(list, view);
        // Still row 1: the modify did not reorder the list.
        assertEquals("첫 토크 (수정)", rowText(list, 1));

        // A bump brings the talk to the top.
        view = openRow(list, 1);
        // Bump: after the confirm, this talk is at row 0 even though its updateDate was the older
        // one.
        talkMenu(view, true, R.id.menu_rewrite);
        confirm();
        assertEquals("토크를 재등록하였습니다.", ShadowToast.getTextOfLatestToast());
        back(list, view);
        assertEquals("첫 토크 (수정)", rowText(list, 0));

        // Row 1 now holds the second talk, so the delete targets it, as the null lookup below
        // checks.
        view = openRow(list, 1);
        talkMenu(view, true, R.id.menu_delete);
        confirm();
        assertEquals("토크를 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        back(list, view);
        // One row remains: the bumped first talk.
        assertEquals(1, rows(list));
        assertEquals(null, backend.talk.talk(second.getInt("idx")));
    }

    /**
     * Reports one user's talk and blocks another user, checking the stored report and that those
     * talks leave the list.
     */
    @Test
    public void anothersTalk_reportAndBlock_dropTheirTalks() throws Exception {
        Backend.Account reported = backend.addUser("applicant", "김민수", "device-2");
        Backend.Account blocked = backend.addUser("company", "행복식당", "device-3");
        // Newest first: the spam talk is row 0, followed by the blocked user's two talks.
        JSONObject spam = backend.talk.addTalk(reported, "default", "허위 광고").put("updateDate", "2024-01-01 10:00:02");
        backend.talk.addTalk(blocked, "default", "식당 직원 구해요").put("updateDate", "2024-01-01 10:00:01");
        backend.talk.addTalk(blocked, "job", "주말 알바").put("updateDate", "2024-01-01 10:00:00");
        TalkActivity list = openTab(startAs(backend.addUser("applicant", "이영희", "device-1")), "talk");
        assertEquals(3, rows(list));

        TalkViewActivity view = openRow(list, 0);
        talkMenu(view, false, R.id.menu_report);
        // An empty report text is refused with a toast and stores no report; the menu is opened
        // again for the real report.
        submit(R.id.input_et, "");
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.talk.reports.isEmpty());
        talkMenu(view, false, R.id.menu_report);
        submit(R.id.input_et, "허위 글입니다");
        assertEquals("신고 접수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        // Report content is built as a number line with the talk idx, a content line, a blank
        // line, then the report text, and it targets the talk's author.
        assertEquals("#번호: " + spam.getInt("idx") + "\n#내용: 허위 광고\n\n#신고내용: 허위 글입니다", backend.talk.reports.get(0).getString("content"));
        assertEquals(reported.userid(), backend.talk.reports.get(0).getString("targetid"));
        back(list, view);
        // After the report, the list drops the reported talk and shows the blocked user's two
        // rows.
        assertEquals(2, rows(list));

        view = openRow(list, 0);
        // Block finishes the view screen itself, so back() skips the title tap and only passes the
        // result to the list.
        talkMenu(view, false, R.id.menu_block);
        confirm();
        assertEquals("회원을 차단하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        back(list, view);
        assertEquals(1, rows(list));
        // The block is recorded on the device through BlockListManager.
        assertTrue(BlockListManager.getInstance(list).isBlock(blocked.userid()));
        // A reload leaves out every talk of a blocked user.
        clickTab(list, "전체");
        assertEquals(0, rows(list));
        // The backend still holds talks while the reloaded list shows none, so hiding these rows
        // is not a deletion on the backend.
        assertFalse(backend.talk.talks.isEmpty());
    }
}
