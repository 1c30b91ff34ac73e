/*
 * Drives the message tab against the backend: each test creates accounts and server-side chat
 * messages, starts the main screen as one account, and polls the chat list until rows built from
 * the server's data appear. The first test follows one unread message from its list row and tab
 * badge into the opened chat, and checks that the badge hides once the chat is read. The second
 * test covers the friends-only toggle, marking all read and deleting all. Chats with a user
 * inserted into BlockListManager as "friend" survive the bulk delete, and a delete the server
 * refuses leaves the list as it was. Lists load asynchronously, so row lookups go through poll
 * instead of reading the view once.
 */
package com.privafen.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ChatSteps.poll;
import static support.ChatSteps.row;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import app.chat2.BlockListManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends BackendTest {

    /**
     * The delivered message is unread, so both its row and the tab badge show a count of 1 until
     * the chat is opened.
     */
    @Test
    public void messageFromAnotherUser_isListedWithItsUnreadCount_andTheRowOpensTheChat() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account other = backend.addUser("applicant", "박두리", "device-2");
        backend.chat.deliver(other, me, "text", "안녕하세요");

        MainActivity main = startAs(me);
        MessageListActivity list = openTab(main, "message");
        ListView chats = list.findViewById(R.id.chatListLv);
        // The row exists only after a server round trip, so poll retries the lookup; row is then
        // called again to get the view for direct field checks.
        assertTrue(poll(() -> row(chats, "안녕하세요") != null));
        View row = row(chats, "안녕하세요");
        assertEquals("1", ((TextView) row.findViewById(R.id.unConfirmCntTv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.profileTv)).getText().toString().startsWith("박두리"));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The badge sits inside the indicator view of the tab registered under the "message" tag,
        // reached through shadows of the TabHost and its spec.
        TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("message")).getIndicatorAsView().findViewById(R.id.un_confirm_cnt_tv);
        assertTrue(poll(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE));

        row.performClick();
        // Device.next returns the activity that the row click started.
        MessageActivity chat = Device.next();
        ListView lines = chat.findViewById(R.id.chatLv);
        assertTrue(poll(() -> row(lines, "안녕하세요") != null));
        assertTrue(((TextView) chat.findViewById(R.id.profileTv)).getText().toString().contains("박두리"));
        // The badge hides only after the read state reaches the main screen, so this is polled as
        // well.
        assertTrue(poll(() -> badge.getVisibility() == View.GONE));
    }

    @Test
    public void friendsToggle_readAll_andDeleteAll_keepTheFriendsChat() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account friend = backend.addUser("applicant", "박두리", "device-2");
        Backend.Account stranger = backend.addUser("company", "행복식당", "device-3");
        backend.chat.deliver(friend, me, "text", "친구의 쪽지");
        backend.chat.deliver(stranger, me, "text", "식당의 쪽지");
        // The friend entry is written before the tab opens, so the first list load already knows
        // it; the toggle and the bulk delete both depend on it.
        BlockListManager.getInstance(Device.app()).insert(friend.userid(), "friend");

        MessageListActivity list = openTab(startAs(me), "message");
        ListView chats = list.findViewById(R.id.chatListLv);
        assertTrue(poll(() -> row(chats, "친구의 쪽지") != null && row(chats, "식당의 쪽지") != null));

        // The first click narrows the list to friends and the second shows all chats again.
        list.findViewById(R.id.friendToggleBtn).performClick();
        assertTrue(poll(() -> row(chats, "친구의 쪽지") != null && row(chats, "식당의 쪽지") == null));
        list.findViewById(R.id.friendToggleBtn).performClick();
        assertTrue(poll(() -> row(chats, "식당의 쪽지") != null));

        // Mark-all-read asks for confirmation first; confirm accepts the dialog and waits for the
        // result toast.
        list.findViewById(R.id.confirmAllBtn).performClick();
        confirm("모든 메세지를 읽음 처리 하였습니다.");
        assertTrue(poll(() -> row(chats, "친구의 쪽지").findViewById(R.id.unConfirmCntTv).getVisibility() == View.GONE
                && row(chats, "식당의 쪽지").findViewById(R.id.unConfirmCntTv).getVisibility() == View.GONE));

        list.findViewById(R.id.deleteAllBtn).performClick();
        confirm("메세지를 삭제하였습니다.");
        assertTrue(poll(() -> row(chats, "식당의 쪽지") == null));
        assertNotNull(row(chats, "친구의 쪽지"));
        // The server side is checked too: only the non-friend chat is closed, the friend's stays
        // open.
        assertFalse(backend.chat.isOpen(me, stranger));
        assertTrue(backend.chat.isOpen(me, friend));

        // When the server refuses, nothing is deleted here.
        backend.chat.deliver(stranger, me, "text", "다시 보낸 쪽지");
        // The new message opens a chat again, so the second delete has something to act on.
        assertTrue(poll(() -> row(chats, "다시 보낸 쪽지") != null));
        // Replaces the server's deleteAll handler with one that answers failure and an error
        // message; the client shows that message as its toast, which confirm then waits for.
        backend.server.on("chat", "deleteAll", request -> new JSONObject().put("result", "failure").put("errorMsg", "잠시 후 다시 시도해주세요."));
        list.findViewById(R.id.deleteAllBtn).performClick();
        confirm("잠시 후 다시 시도해주세요.");
        assertNotNull(row(chats, "다시 보낸 쪽지"));
    }

    /**
     * Presses the positive button of the most recently shown dialog, then waits until the latest
     * toast equals the expected text and fails the assertion if it never does.
     */
    private void confirm(String toast) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }
}
