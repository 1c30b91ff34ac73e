/*
 * Tests of the chat screen against the chat store of the in-process Backend. openChatWith seeds
 * two users, delivers a first message from the other user, opens the message tab and then the
 * chat. It fills the me, other, chat and lines fields that send, chatMenu and sendPhoto read, so a
 * test must set them before using those helpers. Because rows arrive through polling, checks wait
 * with poll or Device.waitFor instead of reading at once. The tests cover what reaches the
 * Backend, which rows show, what dotori a send costs, the refusals before sending, structured
 * message kinds and the chat menus.
 */
package com.privafen.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ChatSteps.poll;
import static support.ChatSteps.row;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.privafen.app.R;
import com.privafen.app.talk.TalkViewActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import server.ChatCalls;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends BackendTest {
    /**
     * Set by openChatWith, or directly by a test that builds its own chat; the helpers below read
     * these fields.
     */
    private Backend.Account me;
    private Backend.Account other;
    private MessageActivity chat;
    private ListView lines;

    /** The other user writes first; this user opens the chat from the message list. */
    private void openChatWith(String firstMessage) throws Exception {
        me = backend.addUser("applicant", "김하나", "device-1");
        other = backend.addUser("applicant", "박두리", "device-2");
        backend.chat.deliver(other, me, "text", firstMessage);
        MessageListActivity list = openTab(startAs(me), "message");
        ListView chats = list.findViewById(R.id.chatListLv);
        // The list fills from a poll of the Backend, so the row is waited for rather than read at
        // once.
        assertTrue(poll(() -> row(chats, firstMessage) != null));
        row(chats, firstMessage).performClick();
        chat = Device.next();
        lines = chat.findViewById(R.id.chatLv);
        assertTrue(poll(() -> row(lines, firstMessage) != null));
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.inputEt)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
    }

    private void toast(String text) {
        assertTrue(Device.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private void chatMenu(int item) {
        chat.findViewById(R.id.menuBtn).performClick();
        ((View) ShadowAlertDialog.getLatestAlertDialog().findViewById(item)).performClick();
    }

    @Test
    public void replyIsStoredForTheOtherUser_andTheirNextMessageArrivesWhileTheChatIsOpen() throws Exception {
        openChatWith("안녕하세요");
        send("반갑습니다");
        assertTrue(poll(() -> row(lines, "반갑습니다") != null));
        // between(me, other) holds only what this user sent: the other user's first message is not
        // counted, so one reply gives size 1.
        List<JSONObject> sent = backend.chat.between(me, other);
        assertEquals(1, sent.size());
        assertEquals("text", sent.get(0).getString("msgType"));
        assertEquals("반갑습니다", sent.get(0).getString("msg"));
        // The first reply leaves 90 dotori, and the second reply in the same chat leaves it at 90
        // too.
        assertEquals(90, me.dotori);

        backend.chat.deliver(other, me, "text", "또 만나요");
        assertTrue(poll(() -> row(lines, "또 만나요") != null));
        send("네 좋아요");
        assertTrue(poll(() -> backend.chat.between(me, other).size() == 2));
        assertEquals(90, me.dotori);
    }

    @Test
    public void sendChecks_emptyTooLongShortOfDotoriUncertifiedAndDeletedChat() throws Exception {
        openChatWith("안녕하세요");
        send("");
        toast("메세지를 입력해주세요.");
        // 501 copies of one character, one over the 500 limit, gives the length toast.
        send(new String(new char[501]).replace('\0', '가'));
        toast("메세지는 500자 까지 입력 가능합니다.");
        // Five dotori is too few for a message, so the send is refused before anything reaches the
        // Backend.
        me.dotori = 5;
        send("반갑습니다");
        toast("도토리가 부족하여 쪽지를 보낼 수 없습니다.");
        // A user who needs certification gets a dialog with the certification title instead of a
        // send.
        me.needCert = true;
        send("반갑습니다");
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv) != null));
        assertEquals("본인인증", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_tv)).getText().toString());
        // None of the refused attempts above reached the Backend.
        assertTrue(backend.chat.between(me, other).isEmpty());

        // The other user deletes the chat: it is gone here too, and a reply is refused.
        me.needCert = false;
        me.dotori = 100;
        backend.chat.close(other, me);
        assertTrue(poll(() -> row(lines, "안녕하세요") == null));
        send("반갑습니다");
        toast("삭제된 쪽지여서 답장할 수 없습니다.");
        assertTrue(chat.isFinishing());
    }

    /** The user picks a photo in the gallery the chat menu opens. */
    private void sendPhoto() throws Exception {
        File picture = new File(Device.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 800 by 600 PNG written to the cache is the file the gallery returns below.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Drains earlier for-result starts so the pick intent read below belongs to this menu tap.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // the screens started before
        }
        chatMenu(R.id.pop_gallery);
        assertTrue(Device.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the file's URI makes the chat upload it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void photo_isUploadedAndShownFromTheServer_andShortDotoriLeavesNoUnsentRow() throws Exception {
        openChatWith("사진 보내주세요");
        sendPhoto();
        assertTrue(poll(() -> backend.chat.between(me, other).size() == 1));
        JSONObject sent = backend.chat.between(me, other).get(0);
        assertEquals("photo", sent.getString("msgType"));
        // The Backend stored the uploaded image under the name the message carries.
        assertNotNull(backend.server.image(sent.getString("msg")));
        assertTrue(poll(() -> lines.getAdapter().getItemViewType(lines.getAdapter().getCount() - 1) == app.chat.ChatAdapter.VIEW_TYPE_SEND_PHOTO));
        String shown = app.config.AppConfig.CHAT_IMG_URL + sent.getString("msg");
        // ImageLoader's memory cache keys start with the image URL and add a size suffix, so a
        // prefix match shows the photo was loaded from the server.
        assertTrue(poll(() -> row(lines, "사진 보내주세요") != null && ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(shown))));

        me.dotori = 0;
        // The open chat is closed on the Backend before the new message, so the photo below is
        // sent with no dotori left.
        backend.chat.close(me, other);
        backend.chat.deliver(other, me, "text", "하나 더요");
        assertTrue(poll(() -> row(lines, "하나 더요") != null));
        sendPhoto();
        toast("도토리가 부족하여 쪽지를 보낼 수 없습니다.");
        // After the refused photo, the test expects getChatInfo(-1, false) to return nothing: no
        // unsent row is left behind.
        assertEquals(0, app.chat2.MessageHelper.getInstance(chat).getChatInfo(-1, false).size());
    }

    @Test
    public void structuredKinds_multipleGiftUserReplyAndTalkReply_areShownAndTheReplyButtonOpensTheTalk() throws Exception {
        me = backend.addUser("applicant", "김하나", "device-1");
        other = backend.addUser("applicant", "박두리", "device-2");
        Backend.Account admin = backend.addUser("company", "운영팀", "device-3");
        // The stored image's name goes in the multiple message, whose JSON carries text, image and
        // link.
        String image = backend.server.storeImage("event.png", new byte[] {1, 2, 3});
        backend.chat.deliver(other, me, "multiple", new JSONObject().put("msg", "이벤트 안내").put("image", image)
                .put("link", "https://event.example/").toString());
        backend.chat.deliver(other, me, "gift", "도토리 선물");
        backend.chat.deliver(other, me, "userReply", ChatCalls.userReply(other, "성실한 분이에요"));
        // Talk id 7 is what the reply button later passes as the idx extra.
        backend.chat.deliver(other, me, "talkReply", ChatCalls.talkReply(other, 7, 0, "좋은 글이네요"));
        backend.chat.deliver(admin, me, "notification", ChatCalls.notification("점검 안내"));
        MessageListActivity list = openTab(startAs(me), "message");
        ListView chats = list.findViewById(R.id.chatListLv);
        assertTrue(poll(() -> row(chats, "좋은 글이네요") != null && row(chats, "점검 안내") != null));

        row(chats, "좋은 글이네요").performClick();
        chat = Device.next();
        lines = chat.findViewById(R.id.chatLv);
        assertTrue(poll(() -> row(lines, "좋은 글이네요") != null));
        // The input row is hidden in this chat, so nothing can be typed in reply.
        assertEquals(View.GONE, chat.findViewById(R.id.input_ll).getVisibility());
        assertEquals(View.VISIBLE, row(lines, "이벤트 안내").findViewById(R.id.link_btn).getVisibility());
        assertEquals(View.VISIBLE, row(lines, "도토리 선물").findViewById(R.id.gift_box_iv).getVisibility());
        assertNotNull(support.ChatSteps.find(row(lines, "성실한 분이에요"), "박두리님의 댓글"));
        View talkReply = row(lines, "좋은 글이네요");
        assertNotNull(support.ChatSteps.find(talkReply, "박두리님의 댓글"));
        talkReply.findViewById(R.id.redirect_btn).performClick();
        Intent talk = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(TalkViewActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals(7, talk.getIntExtra("idx", -1));
    }

    @Test
    public void menus_blockHidesTheSender_friendAddAndRemove_reportAndDelete() throws Exception {
        openChatWith("안녕하세요");
        TextView relation = chat.findViewById(R.id.friendTv);
        chatMenu(R.id.pop_block);
        assertEquals("※차단", relation.getText().toString());
        // The receive requests are counted before the blocked message is sent, so the wait below
        // can make sure the chat polled more than twice after it.
        long received = backend.server.log().stream().filter("chat/receive"::equals).count();
        backend.chat.deliver(other, me, "text", "차단 중에 보낸 쪽지");
        assertTrue(poll(() -> backend.server.log().stream().filter("chat/receive"::equals).count() > received + 2));
        // After those polls the blocked message must still be missing from the chat.
        assertNull(row(lines, "차단 중에 보낸 쪽지"));

        chat.findViewById(R.id.menu_ib).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Once a user is blocked, the popup offers unblock in place of block.
        assertNull(menu.getMenu().findItem(R.id.menu_block));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_unblock));
        assertEquals("", relation.getText().toString());
        backend.chat.deliver(other, me, "text", "차단 해제 후 쪽지");
        assertTrue(poll(() -> row(lines, "차단 해제 후 쪽지") != null));

        chatMenu(R.id.pop_friend);
        assertEquals("♥친구", relation.getText().toString());
        // A second pick of the friend item takes the friend mark away again.
        chatMenu(R.id.pop_friend);
        assertEquals("", relation.getText().toString());

        chatMenu(R.id.pop_report);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("해당 메세지를 신고하였습니다.");
        // Reporting also blocks the sender again, so the relation shows the block mark.
        assertEquals("※차단", relation.getText().toString());
        JSONObject report = backend.chat.reports.get(0);
        assertEquals(other.userid(), report.getString("targetid"));
        // The report text carries the chat with the other side's lines, here the last one
        // received.
        assertTrue(report.getString("msg").contains("상대방: 차단 해제 후 쪽지\n"));

        chat.findViewById(R.id.menu_ib).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("메세지를 삭제하였습니다.");
        assertTrue(chat.isFinishing());
        // Deleting closes the chat on the Backend and removes it from local storage, so the index
        // is -1.
        assertFalse(backend.chat.isOpen(me, other));
        assertEquals(-1, app.chat2.MessageHelper.getInstance(chat).getpIdx(other.userid()));
    }
}
