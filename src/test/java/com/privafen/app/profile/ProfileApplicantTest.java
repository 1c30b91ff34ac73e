/*
 * Tests the applicant profile editor opened from the applicant tab, after seeding the account's
 * server info, including a photo stored on the server. The first test changes the fields, sets an
 * address through the address search screen, adds a category, sets a profile photo, attaches a new
 * photo and removes the kept one, then checks what the server stored after confirm. The second
 * test shows confirm refusing an empty title, and leaving through the title bar saving a draft
 * without touching the server's info. A freshly built editor then offers that draft in a dialog.
 * Results between screens are passed with ScreenResults.deliver and picked images are supplied by
 * ScreenSteps.pickPicture.
 */
package com.privafen.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.address.AddressSearchActivity;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.Areas;
import server.Backend;
import support.BackendTest;
import support.ScreenResults;
import support.ScreenSteps;

@RunWith(RobolectricTestRunner.class)
public class ProfileApplicantTest extends BackendTest {
    /**
     * Set by openProfile, so each test calls it before using the account.
     */
    private Backend.Account user;

    /**
     * Info is seeded before startAs so the editor loads it: title, mobile, area 212, category 11
     * and the kept photo.
     */
    private ProfileApplicantActivity openProfile() throws Exception {
        user = backend.addUser("applicant", "정하늘", "device-1");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A real 20 by 20 JPEG is encoded so the stored image can be decoded when the server
        // serves it back.
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The returned name is what the server knows the image by, and it is written into the
        // photo field.
        String keptPhoto = backend.server.storeImage("kept.jpg", jpeg.toByteArray());
        user.info().put("title", "주방 보조 구직").put("mobile", "01012341234").put("photo", keptPhoto).put("photoYN", "Y")
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, 212).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, 11).toJson()));
        MainActivity main = startAs(user);
        openTab(main, "applicant").findViewById(R.id.profile_btn).performClick();
        ProfileApplicantActivity profile = Device.next();
        Device.settle();
        return profile;
    }

    /**
     * Two overloads because a View and an Activity share no findViewById supertype; this one
     * reaches fields inside row views such as the FAQ rows.
     */
    private static EditText edit(View root, int id) {
        return root.findViewById(id);
    }

    private static EditText edit(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void applicantEditsEveryFieldAndPhotos_andConfirms() throws Exception {
        ProfileApplicantActivity profile = openProfile();
        assertEquals("주방 보조 구직", edit(profile, R.id.title_et).getText().toString());
        assertEquals("01012341234", edit(profile, R.id.mobile_et).getText().toString());
        // Seeded area 212 shows up by name in the second-level area spinner.
        assertEquals("중동", ((listing.ListItem) ((Spinner) profile.findViewById(R.id.area_depth_2_sp)).getSelectedItem()).name);
        // Position 0 of the age spinner is age 14, so position + 14 must equal the current year
        // minus 1990 plus 1, the age counted from that birth year.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990 + 1, ((Spinner) profile.findViewById(R.id.age_sp)).getSelectedItemPosition() + 14);

        ((Switch) profile.findViewById(R.id.visible_sw)).setChecked(false);
        edit(profile, R.id.title_et).setText("주말 주방 보조");
        edit(profile, R.id.content_et).setText("칼질 잘합니다");
        ((Spinner) profile.findViewById(R.id.pay_type_sp)).setSelection(1);
        edit(profile, R.id.pay_desire_et).setText("12000");
        ((CheckBox) profile.findViewById(R.id.mobile_hide_cb)).setChecked(true);
        ((Spinner) profile.findViewById(R.id.achievement_sp)).setSelection(2);
        edit(profile, R.id.achievement_name_et).setText("서울고등학교");
        ((CheckBox) profile.findViewById(R.id.photo_hide_cb)).setChecked(true);
        LinearLayout faqs = profile.findViewById(R.id.faq_container_ll);
        // The first FAQ row carries its own title and content fields, found through the row view
        // rather than the screen.
        edit(faqs.getChildAt(0), R.id.title_et).setText("근무 가능 시간?");
        edit(faqs.getChildAt(0), R.id.content_et).setText("주말 종일");

        profile.findViewById(R.id.address_primary_tv).performClick();
        AddressSearchActivity address = Device.next();
        edit(address, R.id.search_et).setText("서울 마포구 서교동 12");
        address.findViewById(R.id.search_btn).performClick();
        // The search screen resolves the query and finishes with the address as its result.
        assertTrue(Device.waitFor(address::isFinishing));
        ScreenResults.deliver(profile, address);
        // Once delivered, the primary address text shows the searched address.
        assertEquals("서울 마포구 서교동 12", ((TextView) profile.findViewById(R.id.address_primary_tv)).getText().toString());

        profile.findViewById(R.id.category_tv).performClick();
        CategoryMultipleActivity picker = Device.next();
        Device.settle();
        // This adds a second category next to the seeded one, so two are submitted.
        ScreenSteps.withText(picker.getWindow().getDecorView(), "경리").performClick();
        picker.findViewById(R.id.confirm_btn).performClick();
        ScreenResults.deliver(profile, picker);

        profile.findViewById(R.id.profile_photo_ll).performClick();
        // The pending image pick is answered with a generated image under the given name and
        // colour.
        ScreenSteps.pickPicture(profile, "face.jpg", 0xFFCC8844);
        assertTrue(Device.waitFor(() -> ((android.widget.ImageView) profile.findViewById(R.id.profile_photo_iv)).getDrawable() != null));
        // The attach control is found by its two-line label.
        View attach = ScreenSteps.withText(profile.findViewById(R.id.attach_photo_ll), "사진\n첨부");
        attach.performClick();
        ScreenSteps.pickPicture(profile, "shop.jpg", 0xFF44CC88);
        LinearLayout row = (LinearLayout) ((LinearLayout) profile.findViewById(R.id.attach_photo_ll)).getChildAt(0);
        // The first row must reach three children once the new attachment is added.
        assertTrue(Device.waitFor(() -> row.getChildCount() == 3));
        // The kept photo, served back by the server, is removed.
        assertTrue(Device.waitFor(() -> row.getChildAt(0).hasOnClickListeners()));
        row.getChildAt(0).performClick();
        // Removal asks for confirmation; after it, the row has two children left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(2, ((LinearLayout) ((LinearLayout) profile.findViewById(R.id.attach_photo_ll)).getChildAt(0)).getChildCount());

        profile.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Device.waitFor(profile::isFinishing));
        assertEquals("회원 정보를 등록하였습니다.", ShadowToast.getTextOfLatestToast());
        JSONObject info = user.info();
        assertEquals("N", info.getString("visibleYN"));
        assertEquals("주말 주방 보조", info.getString("title"));
        assertEquals("칼질 잘합니다", info.getString("content"));
        assertEquals("hourly", info.getString("payType"));
        assertEquals("Y", info.getString("mobileHideYN"));
        assertEquals("highschool", info.getString("achievement"));
        assertEquals("서울고등학교", info.getString("achievementName"));
        assertEquals("Y", info.getString("photoHideYN"));
        assertEquals("서울 마포구 서교동 12", info.getString("addressPrimary"));
        // The coordinates stored with the new address must match area 121 of the backend's area
        // table.
        assertEquals(Areas.find(backend.areas.areas, 121).latitude, info.getDouble("latitude"), 1e-6);
        assertEquals("근무 가능 시간?", info.getJSONArray("faqs").getJSONObject(0).getString("title"));
        assertEquals(2, info.getJSONArray("categories").length());
        // The seeded area 212 stays even though the address changed.
        assertEquals(212, info.getJSONArray("areas").getJSONObject(0).getInt("idx"));
        // Photos are joined with |; with the kept photo removed, one name remains and the server
        // must hold an image under it.
        String[] photos = info.getString("photo").split("\\|");
        assertEquals(1, photos.length);
        assertNotNull(backend.server.image(photos[0]));
        // Both the server's account record and the client's current user report a photo.
        assertEquals("Y", user.user.getString("photoYN"));
        assertEquals("Y", app.model.CurrentUser.getInstance().photoYN);
    }

    @Test
    public void emptyTitle_confirmRefused_leavingKeepsADraftThatComesBack() throws Exception {
        ProfileApplicantActivity profile = openProfile();
        // An empty title together with a changed pay value, so the refused confirm leaves
        // something worth drafting.
        edit(profile, R.id.title_et).setText("");
        edit(profile, R.id.pay_desire_et).setText("15000");
        profile.findViewById(R.id.confirm_btn).performClick();
        assertEquals("구직내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.title_tv).performClick();
        // Leaving through the title bar saves a draft and finishes, yet the server's title is
        // unchanged.
        assertEquals("데이터를 임시 저장하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("주방 보조 구직", user.info().getString("title"));

        // A fresh editor fills its fields from the server, so the pay field stays empty until the
        // draft dialog is accepted.
        ProfileApplicantActivity again = org.robolectric.Robolectric.buildActivity(ProfileApplicantActivity.class).setup().get();
        Device.settle();
        assertEquals("", edit(again, R.id.pay_desire_et).getText().toString());
        AlertDialog draft = ShadowAlertDialog.getLatestAlertDialog();
        draft.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Accepting the draft restores both the typed pay and the empty title.
        assertEquals("15000", edit(again, R.id.pay_desire_et).getText().toString());
        assertEquals("", edit(again, R.id.title_et).getText().toString());
    }
}
