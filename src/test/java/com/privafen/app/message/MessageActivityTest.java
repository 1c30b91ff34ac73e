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
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends BackendTest {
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
        List<JSONObject> sent = backend.chat.between(me, other);
        assertEquals(1, sent.size());
        assertEquals("text", sent.get(0).getString("msgType"));
        assertEquals("반갑습니다", sent.get(0).getString("msg"));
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
        send(new String(new char[501]).replace('\0', '가'));
        toast("메세지는 500자 까지 입력 가능합니다.");
        me.dotori = 5;
        send("반갑습니다");
        toast("도토리가 부족하여 쪽지를 보낼 수 없습니다.");
        me.needCert = true;
        send("반갑습니다");
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv) != null));
        assertEquals("본인인증", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_tv)).getText().toString());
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
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // the screens started before
        }
        chatMenu(R.id.pop_gallery);
        assertTrue(Device.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void photo_isUploadedAndShownFromTheServer_andShortDotoriLeavesNoUnsentRow() throws Exception {
        openChatWith("사진 보내주세요");
        sendPhoto();
        assertTrue(poll(() -> backend.chat.between(me, other).size() == 1));
        JSONObject sent = backend.chat.between(me, other).get(0);
        assertEquals("photo", sent.getString("msgType"));
        assertNotNull(backend.server.image(sent.getString("msg")));
        assertTrue(poll(() -> lines.getAdapter().getItemViewType(lines.getAdapter().getCount() - 1) == app.chat.ChatAdapter.VIEW_TYPE_SEND_PHOTO));
        String shown = app.config.AppConfig.CHAT_IMG_URL + sent.getString("msg");
        assertTrue(poll(() -> row(lines, "사진 보내주세요") != null && ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(shown))));

        me.dotori = 0;
        backend.chat.close(me, other);
        backend.chat.deliver(other, me, "text", "하나 더요");
        assertTrue(poll(() -> row(lines, "하나 더요") != null));
        sendPhoto();
        toast("도토리가 부족하여 쪽지를 보낼 수 없습니다.");
        assertEquals(0, app.chat2.MessageHelper.getInstance(chat).getChatInfo(-1, false).size());
    }
}
