/*
 * Tests the talk write screen for new and modified talks. previews and uploadButton read the photo
 * grid, whose last row ends with an upload button except when ten photos are attached. pickPhoto
 * writes PNG bytes to a cache file and hands its URI back as the gallery's result. openWrite
 * starts the screen from the list's write button. The tests check presets taken from the user's
 * last talk, the required-field toasts, the saved fields, the ten-photo limit, that a category
 * pick restores the talk's area, and the certification prompt for a company that needs one.
 */
package com.privafen.app.talk;

import static com.privafen.app.talk.TalkListTest.rowText;
import static com.privafen.app.talk.TalkListTest.start;
import static com.privafen.app.talk.TalkMenuTest.confirm;
import static com.privafen.app.talk.TalkMenuTest.talkMenu;
import static com.privafen.app.talk.TalkViewTest.PNG;
import static com.privafen.app.talk.TalkViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.category.model.Category;
import host.Device;
import server.Areas;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class TalkWriteTest extends BackendTest {

    /** The photo previews the write screen shows, and its upload button (null once ten are attached). */
    static int previews(TalkWriteActivity write) {
        // Counts the children of every row and subtracts one when the upload button ends the grid;
        // for example, nine previews plus the button give 10 children and return 9.
        LinearLayout rows = write.findViewById(R.id.attach_photo_ll);
        int count = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        }
        return uploadButton(write) == null ? count : count - 1;
    }

    static Button uploadButton(TalkWriteActivity write) {
        LinearLayout rows = write.findViewById(R.id.attach_photo_ll);
        // Needs at least one row holding at least one child; the button, when present, is the last
        // child of the last row.
        ViewGroup last = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        View view = last.getChildAt(last.getChildCount() - 1);
        return view instanceof Button ? (Button) view : null;
    }

    /** The user picks a photo from the gallery the upload button opens. */
    static void pickPhoto(TalkWriteActivity write, String name) throws Exception {
        // The file is written to the screen's cache dir, so the URI handed back points to real
        // bytes.
        File file = new File(write.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        // The count is taken before the click, so the wait checks for exactly one more preview.
        int before = previews(write);
        uploadButton(write).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(write).getNextStartedActivityForResult();
        // Plays the gallery's part: RESULT_OK with the file URI as data, sent back on the gallery
        // intent.
        shadowOf(write).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(Device.waitFor(() -> previews(write) == before + 1));
    }

    static TalkWriteActivity openWrite(TalkActivity list) {
        list.findViewById(R.id.write_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // The request code must be the list's write code, so the list can tell this result from a
        // view result.
        assertEquals(TalkActivity.REQUEST_CODE_WRITE, started.requestCode);
        shadowOf(list).getNextStartedActivity();
        return start(TalkWriteActivity.class, started.intent);
    }

    /**
     * Writes a new talk: presets, required-field toasts, text, two photos and a category, then the
     * saved fields and the list row.
     */
    @Test
    public void writeTalk_presetsTypeTextPhotosCategory_showsInList() throws Exception {
        Backend.Account me = backend.addUser("applicant", "이영희", "device-1");
        // This earlier talk supplies area 111 and category 12, which the write screen presets.
        backend.talk.addTalk(me, "default", "지난 토크").put("area", 111).put("category", 12).put("updateDate", "2024-01-01 10:00:00");
        TalkActivity list = openTab(startAs(me), "talk");
        TalkWriteActivity write = openWrite(list);

        // The last talk's area and category are preset.
        AreaSelectView area = write.findViewById(R.id.area_asv);
        assertEquals(111, area.getArea().idx);
        ViewGroup category = write.findViewById(R.id.category_container_fl);
        assertEquals("홀서빙", ((TextView) category.getChildAt(0)).getText().toString());

        write.findViewById(R.id.confirm_btn).performClick();
        // With the default type, confirm asks for a category; after the type spinner moves to
        // index 2 it asks for content instead, and index 2 is saved as job.
        assertEquals("카테고리를 선택해주세요.", ShadowToast.getTextOfLatestToast());
        ((Spinner) write.findViewById(R.id.talk_type_sp)).setSelection(2);
        write.findViewById(R.id.confirm_btn).performClick();
        assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.content_et)).setText("  주말 홀서빙 구합니다  ");
        // The content was entered with spaces at both ends and is stored trimmed.
        pickPhoto(write, "first.png");
        pickPhoto(write, "second.png");
        // The category picker is asked for at most one category through maxSize; the returned
        // category 22 replaces the preset 12.
        category.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(write).getNextStartedActivityForResult();
        assertEquals(CategoryMultipleActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.intent.getIntExtra("maxSize", 0));
        Category office = new Category(Areas.find(backend.areas.categories, 22).toJson());
        shadowOf(write).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("category", office));

        write.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals("토크를 등록하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(write.isFinishing());
        // Index 1: the earlier talk is 0 and the new one is appended after it.
        JSONObject written = backend.talk.talks.get(1);
        assertEquals("주말 홀서빙 구합니다", written.getString("content"));
        assertEquals("job", written.getString("talkType"));
        assertEquals(111, written.getInt("area"));
        assertEquals(22, written.getInt("category"));
        JSONArray photos = written.getJSONArray("photos");
        assertEquals(2, photos.length());
        // Both uploads are stored, so the second saved name resolves to an image on the backend.
        assertNotNull(backend.server.image(photos.getString(1)));

        // Passes the write screen's result code back to the list without data, after which the new
        // talk heads the list.
        shadowOf(list).receiveResult(new Intent(list, TalkWriteActivity.class), shadowOf(write).getResultCode(), null);
        Device.settle();
        assertEquals("주말 홀서빙 구합니다", rowText(list, 0));
    }

    /**
     * Modifies a talk that has ten photos: no upload button, one photo removed, and the remaining
     * names saved.
     */
    @Test
    public void modifyWithTenPhotos_noUploadUntilOneIsRemoved_keptNamesStay() throws Exception {
        Backend.Account me = backend.addUser("applicant", "이영희", "device-1");
        JSONArray photos = new JSONArray();
        for (int i = 0; i < 10; i++) {
            photos.put(backend.server.storeImage("p" + i + ".png", PNG));
        }
        JSONObject talk = backend.talk.addTalk(me, "default", "사진 많은 토크").put("photos", photos);
        TalkViewActivity view = TalkListTest.openRow(openTab(startAs(me), "talk"), 0);
        talkMenu(view, true, R.id.menu_modify);
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        shadowOf(view).getNextStartedActivity();
        TalkWriteActivity write = start(TalkWriteActivity.class, started.intent);
        // At ten photos there is no upload button, so previews counts all ten children.
        assertEquals(10, previews(write));
        assertEquals(null, uploadButton(write));

        // A loaded preview can be tapped to remove it.
        LinearLayout rows = write.findViewById(R.id.attach_photo_ll);
        View first = ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        // The tap is only wired once the preview has loaded; tapping asks to remove it, and
        // confirm() accepts.
        assertTrue(Device.waitFor(first::hasOnClickListeners));
        first.performClick();
        confirm();
        // Nine previews, and the upload button is back.
        assertEquals(9, previews(write));
        assertNotNull(uploadButton(write));

        write.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        // The saved array must equal the original names without the first, in the same order, so
        // the kept photos keep their stored names.
        photos.remove(0);
        assertEquals(photos.toString(), talk.getJSONArray("photos").toString());
    }

    /**
     * Modifying a talk whose area is leaf 212 keeps 212 after another leaf is chosen and a
     * category is picked.
     */
    @Test
    public void modifyTalkInALaterLeaf_keepsThatArea() throws Exception {
        Backend.Account me = backend.addUser("applicant", "이영희", "device-1");
        JSONObject talk = backend.talk.addTalk(me, "default", "해운대 중동 토크").put("area", 212);
        TalkViewActivity view = TalkListTest.openRow(openTab(startAs(me), "talk"), 0);
        talkMenu(view, true, R.id.menu_modify);
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        shadowOf(view).getNextStartedActivity();
        TalkWriteActivity write = start(TalkWriteActivity.class, started.intent);
        Device.settle();
        // The leaf spinner opens on the talk's stored area 212.
        Spinner leaf = write.findViewById(R.id.area_depth_2_sp);
        assertEquals("중동", ((listing.ListItem) leaf.getSelectedItem()).name);

        // A category pick sets the talk's area again: the spinners show it, as it is saved.
        for (int i = 0; i < leaf.getCount(); i++) {
            // Selects a different leaf before the category pick, so the check below can tell
            // whether the pick resets it.
            if (((listing.ListItem) leaf.getItemAtPosition(i)).name.equals("우동")) {
                leaf.setSelection(i);
            }
        }
        Device.settle();
        write.findViewById(R.id.category_container_fl).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(write).getNextStartedActivityForResult();
        Category office = new Category(Areas.find(backend.areas.categories, 22).toJson());
        shadowOf(write).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("category", office));
        Device.settle();
        // The selection is back on the stored leaf, and 212 is what the confirm saves.
        assertEquals("중동", ((listing.ListItem) leaf.getSelectedItem()).name);

        write.findViewById(R.id.confirm_btn).performClick();
        Device.settle();
        assertEquals(212, talk.getInt("area"));
    }

    /**
     * A company that needs certification gets a certification dialog when the write screen opens.
     */
    @Test
    public void uncertifiedUser_writeScreenAsksForCertification() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        TalkActivity list = openTab(startAs(me), "talk");
        // needCert is set only after the list has opened, so only the write screen meets it.
        me.needCert = true;
        TalkWriteActivity write = openWrite(list);
        assertEquals("사업자인증", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_tv)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(write.isFinishing());
        // The positive button starts the certification screen and finishes the write screen, with
        // its content field still empty.
        assertEquals("com.privafen.app.certification.CertificationActivity", shadowOf(write).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", text(write, R.id.content_et));
    }
}
