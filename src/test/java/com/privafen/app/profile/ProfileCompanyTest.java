/*
 * Drives the company profile screen end to end against the backend that the base test class sets
 * up. openProfile seeds a company account with a title, president, business number, one area and
 * one category. It then starts the main screen as that account and opens the profile screen from
 * the company tab. The first test edits every section, saves, and checks the stored info and the
 * express-offer dialog that follows. The second test checks that a blank title blocks saving and
 * that leaving shows a draft toast while the stored title stays the same. openProfile sets the
 * company field, and both tests read it back.
 */
package com.privafen.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privafen.app.R;
import com.privafen.app.certification.CertificationCompanyActivity;
import com.privafen.app.common.area.view.AreaMultiSelectView;
import com.privafen.app.common.area.view.AreaSelectView;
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
import support.ScreenSteps;

@RunWith(RobolectricTestRunner.class)
public class ProfileCompanyTest extends BackendTest {
    /**
     * Set by openProfile; its info() JSON is what the screen loads and what the tests read after
     * saving.
     */
    private Backend.Account company;

    private ProfileCompanyActivity openProfile() throws Exception {
        company = backend.addUser("company", "바다횟집", "device-1");
        // Area 111 and category 12 are looked up in the backend's own tables, so the first area
        // row starts on a known idx, which the first test asserts.
        company.info().put("title", "홀서빙 구인").put("president", "김바다").put("businessNumber", "111-22-33333")
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, 111).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, 12).toJson()));
        MainActivity main = startAs(company);
        openTab(main, "company").findViewById(R.id.profile_btn).performClick();
        // Device.next() returns the activity that the profile button started; settling before
        // returning lets the caller assert on filled fields such as the president name.
        ProfileCompanyActivity profile = Device.next();
        Device.settle();
        return profile;
    }

    /**
     * Selects the spinner entry whose ListItem name equals name and leaves the selection unchanged
     * when no entry matches; callers go depth 0, 1, 2 in order and settle after each choice before
     * picking from the next depth.
     */
    private static void choose(AreaSelectView row, int spinner, String name) {
        Spinner depth = row.findViewById(spinner);
        // There is no break, so if two entries shared a name the last match would be selected.
        for (int i = 0; i < depth.getCount(); i++) {
            if (name.equals(((listing.ListItem) depth.getItemAtPosition(i)).name)) {
                depth.setSelection(i);
            }
        }
        Device.settle();
    }

    /**
     * Edits areas, text fields, a FAQ entry and the photo, checks where the certification button
     * leads, then saves and verifies the stored info.
     */
    @Test
    public void companyEditsAreasAndBusiness_confirms_andIsOfferedExpress() throws Exception {
        ProfileCompanyActivity profile = openProfile();
        assertEquals("김바다", ((EditText) profile.findViewById(R.id.president_et)).getText().toString());
        AreaMultiSelectView areas = profile.findViewById(R.id.area_amsv);
        AreaSelectView first = (AreaSelectView) areas.getChildAt(0);
        assertEquals(111, first.getArea().idx);

        // Up to three areas: "추가" adds rows until there are three.
        for (int i = 0; i < 3; i++) {
            // Starting from one row, three taps end at three rows, so the last tap finds the cap
            // already reached.
            ScreenSteps.withText(first, "추가").performClick();
        }
        Device.settle();
        assertEquals(3, areas.getChildCount());
        // Removing the third row leaves two, which is why the saved areas array has length 2.
        ScreenSteps.withText(areas.getChildAt(2), "X").performClick();
        AreaSelectView second = (AreaSelectView) areas.getChildAt(1);
        // The second row is filled top down through the three depth spinners; this leaf is the idx
        // 211 asserted at position 1 of the saved areas.
        choose(second, R.id.area_depth_0_sp, "부산");
        choose(second, R.id.area_depth_1_sp, "해운대구");
        choose(second, R.id.area_depth_2_sp, "우동");

        ((EditText) profile.findViewById(R.id.title_et)).setText("주말 홀서빙 급구");
        ((EditText) profile.findViewById(R.id.president_et)).setText("김바다해");
        ((EditText) profile.findViewById(R.id.business_number_et)).setText("111-22-44444");
        // The FAQ container already holds one entry row when the screen opens; that row is filled
        // here and read back as faqs[0].
        LinearLayout faqs = profile.findViewById(R.id.faq_container_ll);
        ((EditText) faqs.getChildAt(0).findViewById(R.id.title_et)).setText("식사 제공?");
        ((EditText) faqs.getChildAt(0).findViewById(R.id.content_et)).setText("점심 제공");
        profile.findViewById(R.id.profile_photo_ll).performClick();
        // The wait passes once the ImageView has a drawable, and the save later marks photoYN as Y
        // for this pick.
        ScreenSteps.pickPicture(profile, "logo.jpg", 0xFF2255AA);
        assertTrue(Device.waitFor(() -> ((android.widget.ImageView) profile.findViewById(R.id.profile_photo_iv)).getDrawable() != null));

        profile.findViewById(R.id.certification_btn).performClick();
        // Only the started intent's class is checked; the certification screen itself is never
        // run.
        assertEquals(CertificationCompanyActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.confirm_btn).performClick();
        // Polls until the screen is finishing, so the info read below reflects the save.
        assertTrue(Device.waitFor(profile::isFinishing));
        JSONObject info = company.info();
        assertEquals("주말 홀서빙 급구", info.getString("title"));
        assertEquals("김바다해", info.getString("president"));
        assertEquals("111-22-44444", info.getString("businessNumber"));
        assertEquals("식사 제공?", info.getJSONArray("faqs").getJSONObject(0).getString("title"));
        JSONArray saved = info.getJSONArray("areas");
        assertEquals(2, saved.length());
        assertEquals(211, saved.getJSONObject(1).getInt("idx"));
        assertEquals("Y", company.user.getString("photoYN"));

        // Not yet an express offer: the dialog offers it over the main screen.
        Device.settle();
        // The dialog's rows fill in after it appears, so the test waits for two children instead
        // of asserting at once.
        AlertDialog express = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = express.findViewById(R.id.express_container_ll);
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 2));
    }

    /**
     * A whitespace-only title is refused, and leaving from the title bar keeps the stored title
     * unchanged.
     */
    @Test
    public void emptyTitle_confirmRefused_leavingKeepsADraft() throws Exception {
        ProfileCompanyActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.title_et)).setText(" ");
        // A single space counts as empty, so the title is trimmed before the empty check.
        profile.findViewById(R.id.confirm_btn).performClick();
        assertEquals("채용내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());

        // The title bar tap leaves the screen with the draft toast, while the account info keeps
        // the title seeded in openProfile.
        profile.findViewById(R.id.title_tv).performClick();
        assertEquals("데이터를 임시 저장하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("홀서빙 구인", company.info().getString("title"));
    }
}
