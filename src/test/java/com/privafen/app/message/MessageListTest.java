package com.privafen.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ChatSteps.find;
import static support.ChatSteps.poll;
import static support.ChatSteps.row;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends BackendTest {

    @Test
    public void messageFromAnotherUser_isListedWithItsUnreadCount_andTheRowOpensTheChat() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account other = backend.addUser("applicant", "박두리", "device-2");
        backend.chat.deliver(other, me, "text", "안녕하세요");

        MainActivity main = startAs(me);
        MessageListActivity list = openTab(main, "message");
        ListView chats = list.findViewById(R.id.chatListLv);
        assertTrue(poll(() -> row(chats, "안녕하세요") != null));
        View row = row(chats, "안녕하세요");
        assertEquals("1", ((TextView) row.findViewById(R.id.unConfirmCntTv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.profileTv)).getText().toString().startsWith("박두리"));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = shadowOf(shadowOf(tabs).getSpecByTag("message")).getIndicatorAsView().findViewById(R.id.un_confirm_cnt_tv);
        assertTrue(poll(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE));

        row.performClick();
        MessageActivity chat = Device.next();
        ListView lines = chat.findViewById(R.id.chatLv);
        assertTrue(poll(() -> row(lines, "안녕하세요") != null));
        assertTrue(((TextView) chat.findViewById(R.id.profileTv)).getText().toString().contains("박두리"));
        assertTrue(poll(() -> badge.getVisibility() == View.GONE));
    }
}
