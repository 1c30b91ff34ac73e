/*
 * Drives the message popup reached from the applicant list against a fake backend under
 * Robolectric. openApplicants must run first: it signs in, opens the applicant tab and waits for
 * the other user's row, and it sets the shared list that openPopup and send use. openPopup taps
 * that row's button and waits until the dialog shows the expected price, and send types text,
 * confirms and waits for a given toast. The tests check the price and balance shown, that blank
 * text stores nothing, that a sent message is stored and charged, that the next popup to the same
 * user costs nothing, and that a short balance leads to charging.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.ChatSteps.poll;
import static support.ChatSteps.row;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantActivity;
import com.privafen.app.more.ChargeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogsTest extends BackendTest {
    /**
     * Set by openApplicants and read by openPopup; it is null until openApplicants has run.
     */
    private ListView users;

    /** Opens the applicant tab, which lists the other user (both live in the area of this device's user). */
    private void openApplicants(Backend.Account me, Backend.Account other) throws Exception {
        // JSONObject.put replaces the other user's areas with a single entry, the area that
        // backend.areas.nearest picks for the given coordinates.
        other.info().put("areas", new JSONArray().put(backend.areas.nearest(37.5, 127.03).toJson()));
        ApplicantActivity applicants = openTab(startAs(me), "applicant");
        users = applicants.findViewById(R.id.list_lv);
        // poll waits for a row carrying the message button text; the assertion fails if that row
        // never appears.
        assertTrue(poll(() -> row(users, "쪽지쓰기") != null));
    }

    /** The user taps "쪽지쓰기" on the other applicant's row; the popup opens once its price is known. */
    private AlertDialog openPopup(String price) {
        // Clearing the recorded dialogs means getLatestAlertDialog can only return a dialog opened
        // by this click.
        ShadowAlertDialog.reset();
        row(users, "쪽지쓰기").findViewById(R.id.action_btn).performClick();
        // The wait checks both that a dialog exists and that its notice text contains the price,
        // so the dialog is returned only after the price has been filled in.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notice_tv)).getText().toString().contains(price)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void send(AlertDialog popup, String text, String toast) {
        ((EditText) popup.findViewById(R.id.input_et)).setText(text);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest toast is the only outcome checked here, and it is used both for rejected
        // input and for a sent message.
        assertTrue(Device.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void popupFromTheList_tellsThePrice_sendsForTheOtherUser_thenRepliesAreFree() throws Exception {
        // Both users are applicants on separate devices, and the first one is the one signed in.
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account other = backend.addUser("applicant", "박두리", "device-2");
        openApplicants(me, other);

        AlertDialog popup = openPopup("도토리 10개가 차감됩니다.");
        assertTrue(((TextView) popup.findViewById(R.id.notice_tv)).getText().toString().contains("현재 도토리 100개"));
        // A single space is rejected like empty input: the blank-message toast appears and no
        // message is stored for the pair.
        send(popup, " ", "메세지를 입력해주세요.");
        assertTrue(backend.chat.between(me, other).isEmpty());

        // The sent message is stored with type user and the typed text, and the balance drops from
        // 100 by the price of 10 to 90.
        send(openPopup("10개"), "함께 일해요", "쪽지를 보냈습니다.");
        assertEquals("user", backend.chat.between(me, other).get(0).getString("msgType"));
        assertEquals("함께 일해요", backend.chat.between(me, other).get(0).getString("msg"));
        assertEquals(90, me.dotori);

        // Once one message has been sent, the next popup to the same user shows a price of 0 and
        // the new balance of 90, and its input still holds the last sent text.
        popup = openPopup("도토리 0개가 차감됩니다.");
        assertEquals("함께 일해요", ((EditText) popup.findViewById(R.id.input_et)).getText().toString());
        assertTrue(((TextView) popup.findViewById(R.id.notice_tv)).getText().toString().contains("현재 도토리 90개"));
    }

    @Test
    public void shortOfDotori_showsTheChargeDialog_whichOpensCharging() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김하나", "device-1");
        Backend.Account other = backend.addUser("applicant", "박두리", "device-2");
        // A balance of 5 is below the price of 10 that the popup shows.
        me.dotori = 5;
        openApplicants(me, other);

        AlertDialog popup = openPopup("10개");
        send(popup, "함께 일해요", "도토리가 부족하여 쪽지를 보낼 수 없습니다.");
        // The charge prompt is a separate dialog, so the identity check proves it is not the
        // message popup.
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(charge != popup);
        assertEquals("도토리가 부족하여 쪽지를 쓰지 못하였습니다.\n도토리 충전을 하시겠습니까?",
                ((TextView) charge.findViewById(R.id.message_tv)).getText().toString());
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the charge prompt starts ChargeActivity; the wait only peeks at the queued
        // intent, and getNextStartedActivity then takes it off the queue.
        assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null));
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(backend.chat.between(me, other).isEmpty());
    }
}
