/*
 * Exercises the applicant list and applicant detail screens, signed in as a company, against a
 * fake backend. The list tests cover paging, hiding a blocked user, area and category filters,
 * taking the result a detail screen returns, a filter kept when the tab reopens, and a failing
 * category list. The detail tests share openApplicant, which seeds one applicant with contact
 * details, two photos, a profile image and an unconfirmed interview, then opens that applicant
 * from the list. They check buying the contact, writing, editing and deleting a recommendation,
 * photos, bookmarking, sharing, messaging and reporting, and the prompts shown when the balance is
 * short or the applicant is gone.
 */
package com.privafen.app.applicant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.ScreenResults.*;

import android.content.*;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import com.privafen.app.R;
import com.privafen.app.common.PhotoActivity;
import com.privafen.app.common.PhotoListActivity;
import com.privafen.app.company.CompanyActivity;
import com.privafen.app.company.CompanyActivityTest;
import com.privafen.app.main.MainActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.chat2.BlockListManager;
import app.model.User;
import host.Device;
import server.Areas;
import server.Backend;
import server.BackendServer;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class ApplicantActivityTest extends BackendTest {

    /**
     * Creates an applicant with one area and one category looked up by code; the minute sets the
     * update time within one fixed hour, formatted with two digits, so minute 5 becomes :05.
     */
    public static Backend.Account applicant(Backend backend, String name, int area, int category, int minute) throws Exception {
        Backend.Account account = backend.addUser("applicant", name, "device-" + name);
        account.info().put("updateDate", String.format("2024-05-01 10:%02d:00", minute))
                .put("areas", new JSONArray().put(Areas.find(backend.areas.areas, area).toJson()))
                .put("categories", new JSONArray().put(Areas.find(backend.areas.categories, category).toJson()));
        return account;
    }

    /**
     * Opens the area dialog, clicks the item at the given position and waits for the resulting
     * work to settle.
     */
    private static void chooseArea(ApplicantActivity screen, int position) {
        tap(screen, R.id.area_btn);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area_lv)).performItemClick(null, position, position);
        Device.settle();
    }

    /**
     * Returns the name view of the category tab at the given index in the category container.
     */
    public static View categoryTab(android.app.Activity screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.category_container_ll)).getChildAt(index).findViewById(R.id.name_tv);
    }

    @Test
    public void browse_pagesDropsBlockedFiltersAndTakesRowResult() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        // Twenty-two applicants share area 111 and category 11; one more is in area 211, and a
        // blocked one is in area 111.
        for (int i = 1; i <= 22; i++) {
            applicant(backend, "지원자" + i, 111, 11, i);
        }
        applicant(backend, "부산지원자", 211, 11, 40);
        Backend.Account blocked = applicant(backend, "차단된지원자", 111, 11, 50);
        MainActivity main = startAs(company);
        BlockListManager.getInstance(main).insert(blocked.userid(), "block");

        ApplicantActivity screen = openTab(main, "applicant");
        ListView list = screen.findViewById(R.id.list_lv);
        // The first load shows 19 rows and the footer tap brings the total to 22, the unblocked
        // users of the area; the blocked user and the user in area 211 never appear.
        await(list, 19);
        assertEquals("서울강남역삼", text(screen, R.id.area_btn));
        tap(screen, R.id.footer_btn);
        assertEquals(22, users(list).size());

        // Bookmarking inside the detail screen and closing it returns a result that deliver passes
        // back to the list, which then marks the first row as bookmarked.
        row(list, 0).performClick();
        ApplicantViewActivity view = open(screen);
        tap(view, R.id.action_2_ll);
        tap(view, R.id.title_tv);
        deliver(screen, view);
        assertTrue(users(list).get(0).isBookmark);

        // An area and then a category chosen before the first reload arrives: only the last
        // filter's users are shown.
        tap(screen, R.id.area_btn);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.area_lv)).performItemClick(null, 5, 5);
        categoryTab(screen, 0).performClick();
        Device.settle();
        // Area position 5 together with category tab 0 leaves only the applicant from area 211.
        assertEquals(1, users(list).size());
        assertEquals("부산지원자", users(list).get(0).userInfo.name);
    }

    @Test
    public void savedDistanceFilter_leftUserClosesItsScreen() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        Backend.Account near = applicant(backend, "가까운지원자", 111, 21, 1);
        Backend.Account gone = applicant(backend, "탈퇴할지원자", 112, 21, 2);
        MainActivity main = startAs(company);
        ApplicantActivity screen = openTab(main, "applicant");
        ListView list = screen.findViewById(R.id.list_lv);
        await(list, 1);
        // Category tab 1 plus area position 1 lists both applicants, the one in area 111 and the
        // one in area 112.
        tap(categoryTab(screen, 1));
        chooseArea(screen, 1);
        assertEquals(2, users(list).size());

        // With the account removed, the detail screen cannot load it: it shows the load-error
        // toast and finishes, and delivering its result leaves both rows in place.
        backend.accounts.remove(gone.userid());
        row(list, 0).performClick();
        ApplicantViewActivity view = open(screen);
        assertEquals("구직 정보를 불러오는 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(view.isFinishing());
        deliver(screen, view);
        assertEquals(2, users(list).size());

        // Reopening the tab keeps the chosen filter, shown as 3km on the area button, and lists
        // only the applicant whose account still exists.
        ApplicantActivity again = openTab(main, "applicant");
        await(again.findViewById(R.id.list_lv), 1);
        assertEquals("3km", text(again, R.id.area_btn));
        assertEquals(near.userid(), users(again.findViewById(R.id.list_lv)).get(0).userid);
    }

    @Test
    public void failedCategoryList_listsStillLoad() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-1");
        applicant(backend, "김영희", 111, 11, 1);
        CompanyActivityTest.company(backend, "이웃식당", false, 1);
        // Every category list request fails, yet the applicant list still loads after the error
        // toast, and the company tab shows no category tabs at all.
        backend.server.on("category", "list", request -> BackendServer.failure("분야 정보를 불러올 수 없습니다."));
        MainActivity main = startAs(company);

        ApplicantActivity applicants = openTab(main, "applicant");
        await(applicants.findViewById(R.id.list_lv), 1);
        assertEquals("분야 정보를 불러올 수 없습니다.", ShadowToast.getTextOfLatestToast());
        CompanyActivity companies = openTab(main, "company");
        await(companies.findViewById(R.id.list_lv), 1);
        assertEquals(0, ((LinearLayout) companies.findViewById(R.id.category_container_ll)).getChildCount());
    }

    /**
     * Set by openApplicant and read by the detail tests that follow it.
     */
    private Backend.Account company;
    private Backend.Account applicant;
    private ApplicantActivity list;

    /**
     * Gives the company the given balance, seeds the applicant with title, visible mobile number,
     * two stored photos, a profile image and an unconfirmed interview, then opens the list and
     * taps the only row to return the detail screen.
     */
    private ApplicantViewActivity openApplicant(int dotori) throws Exception {
        company = backend.addUser("company", "행복식당", "device-1");
        company.dotori = dotori;
        applicant = ApplicantActivityTest.applicant(backend, "김영희", 111, 11, 1);
        applicant.info().put("title", "주방 경력 5년").put("mobile", "01098765432").put("mobileHideYN", "N")
                .put("photoYN", "Y").put("photoConfirmYN", "Y")
                .put("photo", backend.server.storeImage("a.png", png()) + "|" + backend.server.storeImage("b.png", png()));
        applicant.user.put("photoYN", "Y").put("photoConfirmYN", "Y").put("photoDate", "2024-05-01 10:00:00");
        // The profile image is stored under the Base64 form of the applicant's user id bytes.
        backend.server.storeProfileImage(Base64.encodeToString(applicant.userid().getBytes(), Base64.DEFAULT), png());
        backend.interviews.add(new JSONObject().put("applicant", applicant.userid()).put("company", company.userid())
                .put("status", "default").put("interviewDate", "2024-05-01 11:00:00").put("confirmYN", "N"));
        list = openTab(startAs(company), "applicant");
        await(list.findViewById(R.id.list_lv), 1);
        row(list.findViewById(R.id.list_lv), 0).performClick();
        return open(list);
    }

    /**
     * Builds a 4 by 4 ARGB bitmap compressed to PNG at quality 100, used as every stored image.
     */
    private static byte[] png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Types into the content field of the open dialog and confirms it.
     */
    private static void write(String text) {
        type(R.id.content_et, text);
        ok();
    }

    @Test
    public void confirmContactAndRecommendWriteModifyDelete() throws Exception {
        ApplicantViewActivity view = openApplicant(100);
        // Opening the detail screen turns the seeded interview's confirmYN from N to Y.
        assertEquals("Y", backend.interviews.get(0).getString("confirmYN"));
        // The number is masked until paid for; confirming the paid contact button shows it in full
        // and takes 10, so 100 becomes 90.
        assertEquals("핸드폰: 010-0000-5432", text(view, R.id.mobile_tv));
        tap(view, R.id.contact_paid_btn);
        ok();
        assertEquals("핸드폰: 010-9876-5432", text(view, R.id.mobile_tv));
        assertEquals(90, company.dotori);

        // An empty recommendation is rejected with a toast, while a written one is stored, takes
        // another 10 (90 to 80) and raises the shown count to one.
        tap(view, R.id.action_1_ll);
        write("");
        assertEquals("내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        write("믿을 수 있는 분입니다.");
        assertEquals("댓글이 작성되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(80, company.dotori);
        assertTrue(Device.waitFor(() -> "(1)".equals(text(view, R.id.recommend_cnt_tv))));

        ListView recommends = view.findViewById(R.id.recommend_lv);
        // Editing through the row menu prefills the old text and saves the new one without
        // charging, so the balance stays 80; deleting empties both the stored list and the
        // adapter.
        menu(recommends.getAdapter().getView(0, null, recommends).findViewById(R.id.menu_ib), R.id.menu_recommend_modify);
        assertEquals("믿을 수 있는 분입니다.", dialogText(R.id.content_et));
        write("정말 믿을 수 있는 분입니다.");
        assertEquals("정말 믿을 수 있는 분입니다.", backend.users.recommends.get(0).getString("content"));
        assertEquals(80, company.dotori);
        menu(recommends.getAdapter().getView(0, null, recommends).findViewById(R.id.menu_ib), R.id.menu_recommend_delete);
        ok();
        assertEquals("댓글을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.users.recommends.isEmpty());
        assertTrue(Device.waitFor(() -> recommends.getAdapter().getCount() == 0));
    }

    @Test
    public void photosBookmarkShareMessageReport() throws Exception {
        ApplicantViewActivity view = openApplicant(100);
        View profilePhoto = view.findViewById(R.id.profile_photo_iv);
        // The profile photo only becomes clickable after loading, so the wait keeps the click from
        // being lost.
        assertTrue(Device.waitFor(profilePhoto::hasOnClickListeners));
        profilePhoto.performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        LinearLayout photos = view.findViewById(R.id.photo_container_ll);
        // Both seeded photos appear as children, and the photo list title counts two.
        assertTrue(Device.waitFor(() -> photos.getChildCount() == 2 && photos.getChildAt(1).hasOnClickListeners()));
        photos.getChildAt(1).performClick();
        PhotoListActivity photoList = Device.next();
        assertEquals("사진 (2)", text(photoList, R.id.title_tv));

        tap(view, R.id.action_2_ll);
        assertTrue(company.bookmarks.contains(applicant.userid()));
        assertEquals("찜해제", text(view, R.id.action_2_tv));
        tap(view, R.id.action_3_ll);
        // Sharing starts a chooser whose EXTRA_INTENT carries text that begins with the
        // applicant's name, a newline and the title.
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("김영희\n주방 경력 5년"));
        tap(view, R.id.action_5_ll);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_et));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // An empty report is rejected; a report with text is stored, blocks the applicant, and the
        // returned user has visibleYN N, so the list drops to no rows.
        tap(view, R.id.report_btn);
        ok();
        assertEquals("신고 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        tap(view, R.id.report_btn);
        type(R.id.input_et, "허위 이력입니다.");
        ok();
        assertEquals("신고 접수가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("허위 이력입니다.", backend.users.reports.get(0).getString("content"));
        assertTrue(BlockListManager.getInstance(view).isBlock(applicant.userid()));
        tap(view, R.id.title_tv);
        assertEquals("N", ((User) shadowOf(view).getResultIntent().getSerializableExtra("user")).userInfo.visibleYN);
        deliver(list, view);
        assertEquals(0, users(list.findViewById(R.id.list_lv)).size());
    }

    @Test
    public void chargeWhenShort_failureMessage() throws Exception {
        // With a balance of 5, both the recommendation and the paid contact end in a charge
        // prompt, nothing is stored and the balance stays 5.
        ApplicantViewActivity view = openApplicant(5);
        tap(view, R.id.action_1_ll);
        write("좋은 분입니다.");
        assertEquals("도토리가 부족하여 댓글을 쓰지 못하였습니다.\n도토리를 충전하시겠습니까?", dialogText(R.id.message_tv));
        assertTrue(backend.users.recommends.isEmpty());
        tap(view, R.id.contact_paid_btn);
        ok();
        assertEquals("도토리가 부족하여 연락처 확인을 못하였습니다.\n도토리를 충전하시겠습니까?", dialogText(R.id.message_tv));
        assertEquals(5, company.dotori);

        // Once the account is removed, bookmarking fails with a not-found toast and the bookmark
        // label does not change.
        backend.accounts.remove(applicant.userid());
        tap(view, R.id.action_2_ll);
        assertEquals("존재하지 않는 회원입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("찜하기", text(view, R.id.action_2_tv));
    }
}
