/*
 * Exercises replies on a talk's view screen. openTalk seeds another user's talk with one top-level
 * reply (idx 100, cPIdx -1, depth 0) and opens it as a second user. replyRow and replies read the
 * reply list through its adapter, replyMenu runs one item of a reply's popup, and submit fills and
 * confirms the newest dialog. The tests then check toasts, the backend's replies and reports, and
 * the order of the list. They cover writing, answering, modifying and deleting replies, the empty
 * and short-dotori refusals, and reporting, profile and message actions on another user's reply.
 */
package com.privafen.app.talk;

import static com.privafen.app.talk.TalkListTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.more.ChargeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class TalkReplyTest extends BackendTest {
    /**
     * Set by openTalk: author supplies target ids, me the dotori balance, and talk its idx.
     */
    private Backend.Account author;
    private Backend.Account me;
    private JSONObject talk;

    /** Another user's talk with one reply by its author; this user opens it from the talk tab. */
    private TalkViewActivity openTalk() throws Exception {
        author = backend.addUser("applicant", "김민수", "device-2");
        me = backend.addUser("applicant", "이영희", "device-1");
        talk = backend.talk.addTalk(author, "default", "같이 일할 분 찾아요");
        // cPIdx -1 with depth 0 marks a top-level reply; the answer written in the first test
        // carries cPIdx 100 and depth 1.
        backend.talk.replies.add(new JSONObject().put("idx", 100).put("pIdx", talk.getInt("idx")).put("cPIdx", -1).put("depth", 0)
                .put("userid", author.userid()).put("targetid", "").put("content", "연락 주세요").put("regDate", Backend.now()));
        // The seeded talk is the only one, so it is row 0.
        return openRow(openTab(startAs(me), "talk"), 0);
    }

    /**
     * Builds each row from the adapter rather than the visible children, so rows that are not on
     * screen are found too. endsWith tolerates text placed before the content in the view. Throws
     * AssertionError when no row matches.
     */
    static View replyRow(TalkViewActivity view, String content) {
        ListView replies = view.findViewById(R.id.talk_reply_lv);
        for (int i = 0; i < replies.getAdapter().getCount(); i++) {
            View row = replies.getAdapter().getView(i, null, replies);
            if (((TextView) row.findViewById(R.id.content_tv)).getText().toString().endsWith(content)) {
                return row;
            }
        }
        throw new AssertionError("no reply " + content);
    }

    /**
     * Joins each row's content with a trailing bar, so two rows a and b give "a|b|", and one
     * string comparison checks both content and order.
     */
    static String replies(TalkViewActivity view) {
        ListView replies = view.findViewById(R.id.talk_reply_lv);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < replies.getAdapter().getCount(); i++) {
            View row = replies.getAdapter().getView(i, null, replies);
            text.append(((TextView) row.findViewById(R.id.content_tv)).getText()).append('|');
        }
        return text.toString();
    }

    /** Opens a reply's menu and taps an item the menu shows. */
    static void replyMenu(TalkViewActivity view, String content, int item) {
        replyRow(view, content).findViewById(R.id.menu_ib).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Fails when the item is hidden, so a test cannot tap an item the menu would not offer.
        assertTrue(menu.getMenu().findItem(item).isVisible());
        menu.getMenu().performIdentifierAction(item, 0);
        Device.settle();
    }

    /** Types into the open dialog's field and presses its positive button. */
    static void submit(int field, String text) {
        // Settles before reading, so the dialog opened by the previous click is the latest one.
        Device.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /**
     * Writes a reply, answers the seeded reply, then modifies and deletes replies, checking the
     * backend and the list order after each step.
     */
    @Test
    public void writeAnswerModifyAndDeleteReplies() throws Exception {
        TalkViewActivity view = openTalk();
        view.findViewById(R.id.reply_btn_ll).performClick();
        submit(R.id.content_et, "저도 관심 있어요");
        assertEquals("댓글을 등록하였습니다.", ShadowToast.getTextOfLatestToast());
        // me.dotori is this user's balance on the backend; after one reply it reads 95.
        assertEquals(95, me.dotori);

        replyMenu(view, "연락 주세요", R.id.menu_write);
        assertEquals("답글쓰기", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_tv)).getText().toString());
        submit(R.id.content_et, "번호 남겨주세요");
        // Index 2: the seeded reply is 0, the first new reply 1, and this answer 2.
        JSONObject answer = backend.talk.replies.get(2);
        assertEquals(100, answer.getInt("cPIdx"));
        assertEquals(1, answer.getInt("depth"));
        // The answer follows the reply it answers.
        assertEquals("저도 관심 있어요|연락 주세요|번호 남겨주세요|", replies(view));

        // Modifying reply 1 changes its content in place, and the list order stays the same.
        replyMenu(view, "저도 관심 있어요", R.id.menu_modify);
        submit(R.id.content_et, "저도 관심 있습니다");
        assertEquals("저도 관심 있습니다", backend.talk.replies.get(1).getString("content"));
        assertEquals("저도 관심 있습니다|연락 주세요|번호 남겨주세요|", replies(view));

        // Deleting the answer asks for confirmation first; afterwards two replies remain and the
        // answer is gone from the list.
        replyMenu(view, "번호 남겨주세요", R.id.menu_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("답글을 삭제하시겠습니까?", ((TextView) confirm.findViewById(R.id.message_tv)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("댓글을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.talk.replies.size());
        assertEquals("저도 관심 있습니다|연락 주세요|", replies(view));
    }

    /**
     * A blank reply keeps the dialog open, and a low dotori balance refuses the reply and offers
     * the charge screen.
     */
    @Test
    public void emptyReply_staysOpen_andShortDotoriAsksToCharge() throws Exception {
        TalkViewActivity view = openTalk();
        // With 3 dotori the second submit is refused.
        me.dotori = 3;
        view.findViewById(R.id.reply_btn_ll).performClick();
        // Whitespace only counts as empty; the dialog stays showing, so the next submit fills the
        // same dialog again.
        submit(R.id.content_et, "  ");
        assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        submit(R.id.content_et, "저도요");
        assertEquals("도토리가 부족하여 댓글을 등록할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Only the seeded reply remains, so the refused submit stored nothing.
        assertEquals(1, backend.talk.replies.size());
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) charge.findViewById(R.id.message_tv)).getText().toString().startsWith("도토리가 부족하여"));
        // The charge dialog's positive button starts the charge screen, checked by class name.
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(ChargeActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * On another user's reply: report, open the author's profile and open the message popup.
     */
    @Test
    public void anotherUsersReply_reportProfileAndMessage() throws Exception {
        TalkViewActivity view = openTalk();
        replyMenu(view, "연락 주세요", R.id.menu_report);
        submit(R.id.input_et, "");
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // The empty report stored nothing, so the menu is opened again for the real report.
        assertEquals(0, backend.talk.reports.size());

        replyMenu(view, "연락 주세요", R.id.menu_report);
        submit(R.id.input_et, "광고입니다");
        assertEquals("신고 접수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        JSONObject report = backend.talk.reports.get(0);
        assertEquals(author.userid(), report.getString("targetid"));
        // For a reply, the number line carries the reply idx 100 rather than the talk idx, and the
        // target is the reply's author.
        assertEquals("#번호: 100\n#내용: 연락 주세요\n\n#신고내용: 광고입니다", report.getString("content"));

        // The profile item starts the applicant view screen with the author's userid as an extra.
        replyMenu(view, "연락 주세요", R.id.menu_profile);
        Intent profile = shadowOf(view).getNextStartedActivity();
        assertEquals(ApplicantViewActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.userid(), profile.getStringExtra("userid"));

        // The row's message button opens the message popup for the reply's author.
        replyRow(view, "연락 주세요").findViewById(R.id.action_btn).performClick();
        // The message dialog shows the author's name at the start of its name field.
        Device.settle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertTrue(((TextView) message.findViewById(R.id.name_tv)).getText().toString().startsWith("김민수"));
    }
}
