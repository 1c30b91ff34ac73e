/*
 * Robolectric tests for the day-work screens: the list (WorkActivity), the post view
 * (WorkViewActivity) and the write/modify form (WorkWriteActivity), all run against the test
 * backend. Each test seeds accounts and posts, signs in and drives the screens by clicks. Any
 * result one screen returns to another is passed by hand with receiveResult, because Robolectric
 * does not run screens started for a result. The tests then check the views, the backend's posts,
 * interviews and user requests, and the server log. The helpers at the end wrap the repeated
 * gestures: choosing filters, answering pickers, confirming dialogs, opening rows and menus, and
 * reading row titles.
 */
package com.privafen.app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.privafen.app.R;
import com.privafen.app.common.AreaCategoryActivity;
import com.privafen.app.main.MainActivity;
import com.privafen.app.more.MoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.category.model.Category;
import app.category.model.CategoryList;
import host.Device;
import listing.ItemList;
import listing.ListItem;
import server.Areas;
import server.Backend;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class WorkTest extends BackendTest {

    @Test
    public void list_defaultAreaThenChosenAreaCategoryMyOnly_andRowOpensItsPost() throws Exception {
        // Posts are stored in the order added. The list shows the later updateDate first, so the
        // second post comes before the first. The third post's area never matches the filters used
        // here.
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        Backend.Account other = backend.addUser("company", "바다횟집", "device-2");
        post(me, "역삼동 주방 보조", 111, 11, "2030-01-01 09:00:00");
        post(other, "역삼동 홀서빙", 111, 12, "2030-01-01 10:00:00");
        post(other, "해운대 배달", 211, 31, "2030-01-01 11:00:00");

        WorkActivity work = openWork(startAs(me));
        // No saved filter: the area nearest to the user (역삼동) is taken and saved.
        assertEquals("서울강남역삼 · 분야 선택안함", text(work, R.id.area_category_tv));
        assertEquals(List.of("역삼동 홀서빙", "역삼동 주방 보조"), rows(work));

        // choose answers the filter screen with areas 1 and 2 and category 1. The label then names
        // all three, and the rows are the same two posts.
        choose(work, new int[] {1, 2}, new int[] {1});
        assertEquals("서울 · 부산 · 음식점", text(work, R.id.area_category_tv));
        assertEquals(List.of("역삼동 홀서빙", "역삼동 주방 보조"), rows(work));

        // My 일당 and back tapped before a list arrives: every post once.
        ((Button) work.findViewById(R.id.my_btn)).performClick();
        ((Button) work.findViewById(R.id.my_btn)).performClick();
        // Settling only after both clicks leaves both requests outstanding at once. The rows must
        // still match the full list, with no post repeated.
        Device.settle();
        assertEquals(List.of("역삼동 홀서빙", "역삼동 주방 보조"), rows(work));

        // My 일당: only this company's posts.
        ((Button) work.findViewById(R.id.my_btn)).performClick();
        Device.settle();
        // A third click turns My on again. The title changes, and only rows whose userid is the
        // signed-in company remain.
        assertEquals("My 일당", text(work, R.id.title_tv));
        assertEquals(List.of("역삼동 주방 보조"), rows(work));

        // The server log holding work/get shows that the view fetched the post itself.
        WorkViewActivity view = openRow(work, 0);
        assertEquals("역삼동 주방 보조", text(view, R.id.content_tv));
        assertTrue(backend.server.log().contains("work/get"));
    }

    @Test
    public void list_savedFilterIsTheDayWorksOwn_theCompanyListLeavesIt() throws Exception {
        // An applicant sets a two-area, one-category day-work filter. It must survive a visit to
        // the company tab.
        Backend.Account me = backend.addUser("applicant", "김철수", "device-1");
        MainActivity main = startAs(me);
        WorkActivity work = openWork(main);
        choose(work, new int[] {1, 2}, new int[] {1});
        assertEquals("서울 · 부산 · 음식점", text(work, R.id.area_category_tv));
        // The list is finished so that the next openWork builds a new WorkActivity, which reads
        // the saved filter back.
        work.finish();

        // The company list keeps one area of its own filter; the day-work filter stays whole.
        openTab(main, "company");
        // The reopened list shows the same three names, so the company list's own one-area filter
        // was kept separate.
        assertEquals("서울 · 부산 · 음식점", text(openWork(main), R.id.area_category_tv));
    }

    @Test
    public void list_pagesByFooter_andAPostModifiedFromItsViewComesBackOnTop() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        // This makes 40 posts whose minute is 01 to 40. Newest first, page one holds posts 40 down
        // to 21, and after paging, the last row is post 1.
        for (int i = 1; i <= 40; i++) {
            post(me, "일당 " + i, 111, 11, String.format("2020-01-01 09:%02d:00", i));
        }
        WorkActivity work = openWork(startAs(me));
        assertEquals(20, rows(work).size());
        // The footer loads the next 20 rows. A third click finds nothing more, keeps 40 rows and
        // hides the footer.
        Button more = work.findViewById(R.id.footer_btn);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Device.settle();
        assertEquals(40, rows(work).size());
        assertEquals("일당 1", rows(work).get(39));
        more.performClick();
        Device.settle();
        assertEquals(40, rows(work).size());
        assertEquals(View.GONE, more.getVisibility());

        // The owner opens an old post, modifies it, and goes back to the list.
        WorkViewActivity view = openRow(work, 35);
        // Row 35 of a newest-first list of 40 is post 40 − 35 = 5.
        assertEquals("일당 5", text(view, R.id.content_tv));
        // menu_modify opens the write form in modify mode, which is why the modify title is shown.
        WorkWriteActivity write = menu(view, R.id.menu_modify);
        assertEquals("일당 수정하기", text(write, R.id.title_tv));
        ((TextView) write.findViewById(R.id.content_et)).setText("일당 5 (급구)");
        ((Button) write.findViewById(R.id.confirm_btn)).performClick();
        // The form finishes after the server accepts the change. Its result is passed to the view,
        // which then shows the new content.
        assertTrue(Device.waitFor(write::isFinishing));
        shadowOf(view).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        Device.settle();
        assertEquals("일당 5 (급구)", text(view, R.id.content_tv));
        // Leaving by the title hands the view's result to the list. The list moves the modified
        // post to row 0, and the count stays at 40.
        back(work, view);
        assertEquals("일당 5 (급구)", rows(work).get(0));
        assertEquals(40, rows(work).size());
    }

    @Test
    public void view_applicantSeesPostPhotosAndMap_appliesAndCancels() throws Exception {
        Backend.Account company = backend.addUser("company", "행복식당", "device-2");
        // photo holds two stored image names joined by '|'. The view makes one child per name.
        JSONObject post = post(company, "주방 보조 구합니다", 111, 11, Backend.now());
        post.put("photo", backend.server.storeImage("a.png", png()) + "|" + backend.server.storeImage("b.png", png()));
        Backend.Account me = backend.addUser("applicant", "김철수", "device-1");

        WorkActivity work = openWork(startAs(me));
        WorkViewActivity view = openRow(work, 0);
        // The view formats the seeded fields: hour 8 becomes "8시간", count 2 becomes "2 명", and pay
        // 100000 becomes "100,000 원" with a thousands comma. The address joins the primary and
        // secondary parts with a space.
        assertEquals("행복식당", text(view, R.id.name_tv));
        assertEquals("서울 강남구 역삼동", text(view, R.id.area_tv));
        assertEquals("음식점 주방", text(view, R.id.category_tv));
        assertEquals("8시간", text(view, R.id.work_hour_tv));
        assertEquals("2 명", text(view, R.id.work_count_tv));
        assertEquals("100,000 원", text(view, R.id.work_pay_tv));
        assertEquals("서울 강남구 역삼동 10 2층", text(view, R.id.address_tv));
        // The post menu is hidden for an applicant, who is not the post's writer.
        assertEquals(View.GONE, ((View) view.findViewById(R.id.menu_ib)).getVisibility());

        // Both photos load from the server; a loaded photo opens the gallery at itself.
        android.widget.LinearLayout photos = view.findViewById(R.id.photo_container_ll);
        assertEquals(2, photos.getChildCount());
        // A photo gets its click listener only once it has loaded, so the test waits for that.
        // Clicking the second photo starts the gallery with "showing" set to 1, its index.
        assertTrue(Device.waitFor(() -> photos.getChildAt(1).hasOnClickListeners()));
        photos.getChildAt(1).performClick();
        Intent gallery = shadowOf(view).getNextStartedActivity();
        assertEquals(1, gallery.getIntExtra("showing", -1));

        // The map shows the post's point; a tap opens the address screen there.
        android.view.ViewGroup map = view.findViewById(R.id.map_container_rl);
        net.daum.mf.map.api.MapView mapView = (net.daum.mf.map.api.MapView) map.getChildAt(0);
        // The map's text shows the seeded point with six decimals.
        assertTrue(texts(mapView).contains("37.500600, 127.036400"));
        // A single ACTION_UP at (5,5) counts as a tap. The screen it starts carries the company
        // name as its title and the post's latitude.
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Activity address = Device.next();
        assertEquals("행복식당", text(address, R.id.title_tv));
        assertEquals(37.5006, address.getIntent().getDoubleExtra("latitude", 0), 1e-9);

        // Apply, then cancel.
        assertEquals("지원하기", text(view, R.id.action_2_tv));
        ((View) view.findViewById(R.id.action_2_ll)).performClick();
        // The first confirm accepts the apply question, and the second closes the success dialog.
        // After that the label switches to cancel, and the backend holds one interview naming the
        // company.
        confirm();
        assertTrue(texts(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("행복식당에 지원하였습니다.\n쪽지 등의 연락을 기다려주십시오."));
        confirm();
        assertEquals("지원취소", text(view, R.id.action_2_tv));
        assertEquals(1, backend.interviews.size());
        assertEquals(company.userid(), backend.interviews.get(0).getString("company"));
        ((View) view.findViewById(R.id.action_2_ll)).performClick();
        // Cancelling asks once. After the confirm, the toast names the company, the label returns
        // to apply, and the interview is removed.
        confirm();
        assertEquals("행복식당에 지원 취소하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("지원하기", text(view, R.id.action_2_tv));
        assertEquals(0, backend.interviews.size());
    }

    @Test
    public void view_externalCompanyIsAskedThenCalled_andAPostGoneShowsTheError() throws Exception {
        Backend.Account company = backend.addUser("company", "바다횟집", "device-2");
        // externalUserYN "Y" with type "call" marks the writer as an external caller. The first
        // action is then hidden and the second offers a phone application.
        company.info().put("externalUserYN", "Y").put("externalUserType", "call").put("mobile", "0212345678");
        JSONObject post = post(company, "홀서빙", 111, 12, Backend.now());
        WorkActivity work = openWork(startAs(backend.addUser("applicant", "김철수", "device-1")));
        WorkViewActivity view = openRow(work, 0);
        assertEquals(View.GONE, ((View) view.findViewById(R.id.action_1_ll)).getVisibility());
        assertEquals("전화지원", text(view, R.id.action_2_tv));
        ((View) view.findViewById(R.id.action_2_ll)).performClick();
        Device.settle();
        // The tap records the company in externalRequests, then starts ACTION_DIAL with a tel: URI
        // for the company's mobile number.
        assertEquals(List.of(company.userid()), backend.users.externalRequests);
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // The post is deleted meanwhile: opening it tells so and closes.
        backend.work.posts.remove(post);
        // The list still shows the post, but the backend no longer has it, so the view's fetch
        // fails. The view finishes, and both the general error toast and the not-found toast
        // appear.
        WorkViewActivity gone = openRow(work, 0);
        assertTrue(gone.isFinishing());
        assertEquals("정보를 불러오는 중 오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("삭제되었거나 없는 일당입니다."));
    }

    @Test
    public void view_ownerDeletesThePost_itLeavesTheListAndTheServer() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        post(me, "오늘 마감", 111, 11, "2030-01-01 09:00:00");
        post(me, "내일 마감", 111, 11, "2030-01-01 10:00:00");
        WorkActivity work = openWork(startAs(me));
        WorkViewActivity view = openRow(work, 1);
        // For the writer, the apply action is hidden. menu_delete starts no screen, so menu
        // returns null and the delete question is shown instead.
        assertEquals(View.GONE, ((View) view.findViewById(R.id.action_2_ll)).getVisibility());
        assertNull(menu(view, R.id.menu_delete));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("일당을 삭제하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The view finishes after the server deletes the post. Its result, handed to the list,
        // removes that row, and the backend keeps only the other post.
        assertTrue(Device.waitFor(view::isFinishing));
        assertEquals("일당을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(work).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals(List.of("내일 마감"), rows(work));
        assertEquals(1, backend.work.posts.size());
    }

    @Test
    public void write_fromTheLastPost_withPickersAddressDateTimeAndPhoto_showsInListServerAndMap() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        // This is the company's last post, so the new form is filled from its content and area.
        post(me, "지난 공고", 111, 11, "2020-01-01 09:00:00");
        WorkActivity work = openWork(startAs(me));
        ((Button) work.findViewById(R.id.write_btn)).performClick();
        WorkWriteActivity write = Device.next();
        Device.settle();
        // The last post is the template, without its date.
        assertEquals("지난 공고", text(write, R.id.content_et));
        assertEquals("서울 강남구 역삼동", text(write, R.id.area_tv));
        // The template's work date is not copied. Its hour "8" selects the "8시간" spinner item.
        assertEquals("", text(write, R.id.work_date_et));
        assertEquals("8시간", ((android.widget.Spinner) write.findViewById(R.id.work_hour_sp)).getSelectedItem());

        ((TextView) write.findViewById(R.id.content_et)).setText("해운대 배달 급구");
        // pick answers the picker with position 0, the item under the key the form reads, and
        // isDeleted false. Category 31 and area 211 replace the template's values.
        pick(write, R.id.category_tv, "category", new Category(Areas.find(backend.areas.categories, 31).toJson()), false);
        pick(write, R.id.area_tv, "area", new ListItem(Areas.find(backend.areas.areas, 211).toJson()), false);
        assertEquals("배달 오토바이", text(write, R.id.category_tv));

        ((View) write.findViewById(R.id.address_primary_tv)).performClick();
        // The address field opens a search screen. Its result, passed back by hand, fills
        // address_primary_tv.
        Activity search = Device.next();
        ((TextView) search.findViewById(R.id.search_et)).setText("부산 해운대구 우동 1408");
        ((Button) search.findViewById(R.id.search_btn)).performClick();
        assertTrue(Device.waitFor(search::isFinishing));
        shadowOf(write).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("부산 해운대구 우동 1408", text(write, R.id.address_primary_tv));

        ((View) write.findViewById(R.id.work_date_et)).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 is the fifth month and the field shows it as
        // 05.
        date.updateDate(2030, 4, 6);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("2030-05-06", text(write, R.id.work_date_et));
        time(write, 14, 30);
        // The picker opens again at the time the field holds.
        ((View) write.findViewById(R.id.work_time_et)).performClick();
        android.app.TimePickerDialog again = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The reopened picker's hour and minute, read through its shadow, show that it is seeded
        // from the 14:30 already in the field.
        assertEquals(14, ((org.robolectric.shadows.ShadowTimePickerDialog) org.robolectric.shadow.api.Shadow.extract(again)).getHourOfDay());
        assertEquals(30, ((org.robolectric.shadows.ShadowTimePickerDialog) org.robolectric.shadow.api.Shadow.extract(again)).getMinute());
        again.dismiss();
        ((android.widget.Spinner) write.findViewById(R.id.work_hour_sp)).setSelection(4);
        ((TextView) write.findViewById(R.id.work_count_et)).setText("3");
        ((TextView) write.findViewById(R.id.work_pay_et)).setText("120000");

        // One photo from the gallery.
        java.io.File picked = new java.io.File(write.getCacheDir(), "picked.png");
        // A 4×4 PNG is written to the cache for the photo pick. The attach cell's click starts a
        // chooser for a result.
        java.nio.file.Files.write(picked.toPath(), png());
        android.widget.LinearLayout photos = write.findViewById(R.id.attach_photo_ll);
        ((android.view.ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        Intent chooser = shadowOf(write).getNextStartedActivityForResult().intent;
        shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // The cell adds its thumbnail as a second child only after the picked file is handled, so
        // the test waits for it.
        assertTrue(Device.waitFor(() -> ((android.view.ViewGroup) photos.getChildAt(0)).getChildCount() == 2));

        ((Button) write.findViewById(R.id.confirm_btn)).performClick();
        assertTrue(Device.waitFor(write::isFinishing));
        assertEquals("일당을 등록하였습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(work).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        Device.settle();

        // The new post is the second one on the backend. workDate joins the picked date and time,
        // the spinner at position 4 is saved as "4", and photo names an image the server holds.
        JSONObject saved = backend.work.posts.get(1);
        assertEquals("해운대 배달 급구", saved.getString("content"));
        assertEquals("2030-05-06 14:30", saved.getString("workDate"));
        assertEquals("4", saved.getString("workHour"));
        assertEquals(3, saved.getInt("workCount"));
        assertEquals(211, saved.getInt("area"));
        assertEquals(31, saved.getInt("category"));
        assertTrue(backend.server.image(saved.getString("photo")).length > 0);
        // The list's filter is 역삼동, so it is shown once the user picks 부산.
        choose(work, new int[] {2}, new int[0]);
        assertEquals(List.of("해운대 배달 급구"), rows(work));
        WorkViewActivity view = openRow(work, 0);
        net.daum.mf.map.api.MapView map = (net.daum.mf.map.api.MapView) ((android.view.ViewGroup) view.findViewById(R.id.map_container_rl)).getChildAt(0);
        // The map shows the new post's own point, not the seeded one every other post shares.
        assertTrue(texts(map).contains("35.166900, 129.148300"));
    }

    @Test
    public void write_checksEmptyFieldsInOrder_andShowsTheServersRefusal() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        JSONObject post = post(me, "오늘 마감", 111, 11, "2020-01-01 09:00:00");
        WorkActivity work = openWork(startAs(me));
        ((Button) work.findViewById(R.id.write_btn)).performClick();
        WorkWriteActivity write = Device.next();
        Device.settle();
        // The user clears the category and the area in their pickers.
        pick(write, R.id.category_tv, "category", new Category(), true);
        // The form checks its fields one at a time in a fixed order: category, content, area,
        // date, time, hour, pay. Each fill moves the refusal to the next field, so the order of
        // these toasts is the order of the checks.
        assertConfirmSays(write, "업무분야를 선택해주세요.");
        pick(write, R.id.category_tv, "category", new Category(Areas.find(backend.areas.categories, 11).toJson()), false);
        pick(write, R.id.area_tv, "area", new ListItem(), true);
        assertEquals("", text(write, R.id.area_tv));
        ((TextView) write.findViewById(R.id.content_et)).setText(" ");
        // Content made only of a space is refused as empty.
        assertConfirmSays(write, "업무내용을 입력해주세요.");
        ((TextView) write.findViewById(R.id.content_et)).setText("설거지");
        assertConfirmSays(write, "출근지역을 입력해주세요.");
        pick(write, R.id.area_tv, "area", new ListItem(Areas.find(backend.areas.areas, 111).toJson()), false);
        assertConfirmSays(write, "출근날짜를 선택해주세요.");
        ((TextView) write.findViewById(R.id.work_date_et)).setText("2030-05-06");
        assertConfirmSays(write, "출근시간을 선택해주세요.");
        time(write, 9, 0);
        ((android.widget.Spinner) write.findViewById(R.id.work_hour_sp)).setSelection(0);
        // Spinner position 0 counts as no hour chosen.
        assertConfirmSays(write, "근무시간을 선택해주세요.");
        ((android.widget.Spinner) write.findViewById(R.id.work_hour_sp)).setSelection(3);
        ((TextView) write.findViewById(R.id.work_pay_et)).setText("");
        assertConfirmSays(write, "지급일당을 입력해주세요.");
        // The count is not among the checks: left empty, the post goes without it.
        ((TextView) write.findViewById(R.id.work_pay_et)).setText("90000");
        ((TextView) write.findViewById(R.id.work_count_et)).setText("");
        ((Button) write.findViewById(R.id.confirm_btn)).performClick();
        assertTrue(Device.waitFor(write::isFinishing));
        // An empty count is stored on the backend as -1.
        assertEquals(-1, backend.work.posts.get(1).getInt("workCount"));

        // Editing a post deleted meanwhile: the server refuses and the form stays.
        WorkViewActivity view = openRow(work, 0);
        // The modify form opens before the post is removed, so the refusal comes from the server
        // on confirm. The form stays open and shows the server's message.
        WorkWriteActivity edit = menu(view, R.id.menu_modify);
        backend.work.posts.remove(post);
        ((Button) edit.findViewById(R.id.confirm_btn)).performClick();
        Device.settle();
        assertEquals("수정할 수 없는 일당입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void write_uncertifiedCompany_isSentToCertificationAndTheFormCloses() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        // needCert makes the account uncertified. The form then shows the certification dialog,
        // and its confirm closes the form.
        me.needCert = true;
        WorkActivity work = openWork(startAs(me));
        ((Button) work.findViewById(R.id.write_btn)).performClick();
        WorkWriteActivity write = Device.next();
        Device.settle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("사업자인증이 되어 있지 않습니다.\n사업자인증 후에 이용하여 주십시오."));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(write.isFinishing());
        // No request for the last post's content reached the server for this company.
        assertTrue(!backend.server.log().contains("work/getLastContent"));
    }

    // ---- helpers ----

    private static void assertConfirmSays(WorkWriteActivity write, String toast) {
        ((Button) write.findViewById(R.id.confirm_btn)).performClick();
        // Each refused check shows exactly one toast and leaves the form open. A passing form
        // would finish instead.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(!write.isFinishing());
    }

    /**
     * Opens the time picker from the field, sets the hour and minute, presses OK, then settles.
     */
    private static void time(WorkWriteActivity write, int hour, int minute) {
        ((View) write.findViewById(R.id.work_time_et)).performClick();
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /** The user picks an item in the picker the field opens; the picker hands it back. */
    private static void pick(WorkWriteActivity write, int field, String key, java.io.Serializable item, boolean deleted) {
        ((View) write.findViewById(field)).performClick();
        // The picker screen is never run. Its answer is built here: position 0, the item under
        // key, and isDeleted, which the form treats as a cleared field when true.
        Intent asked = shadowOf(write).getNextStartedActivityForResult().intent;
        shadowOf(write).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra(key, item).putExtra("isDeleted", deleted));
    }

    /** The user confirms the dialog shown last, and its work finishes. */
    private static void confirm() {
        // Waits until some alert dialog is showing, presses its positive button, then settles so
        // the work the button starts can finish.
        Device.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    /**
     * Collects the text of every TextView under the view, depth first. Views that are neither
     * TextViews nor groups add nothing. Dialogs and the map overlay are read this way.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A 4×4 bitmap compressed as PNG at quality 100 makes a small valid image for the server and
     * the gallery.
     */
    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The user picks an item of the post's menu; returns the screen it opens, if any. */
    private static <T extends Activity> T menu(WorkViewActivity view, int item) {
        ((View) view.findViewById(R.id.menu_ib)).performClick();
        // The popup is the one the menu button just showed. Its listener is called directly with
        // the MenuItem for the id, just as a tap on that item would.
        org.robolectric.shadows.ShadowPopupMenu popup = shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        // The result is the screen the item started, which is null for delete since that item only
        // shows a dialog.
        T screen = Device.next();
        Device.settle();
        return screen;
    }

    /** The user leaves the post by its title; its result reaches the list. */
    private static void back(WorkActivity work, WorkViewActivity view) {
        ((View) view.findViewById(R.id.title_tv)).performClick();
        // Tapping the title finishes the view at once. Its result is then handed to the list, as
        // the system would do.
        assertTrue(view.isFinishing());
        shadowOf(work).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        Device.settle();
    }

    /** The user picks these areas and categories in the area/category screen. */
    private void choose(WorkActivity work, int[] areaIds, int[] categoryIds) throws Exception {
        ((View) work.findViewById(R.id.area_category_ll)).performClick();
        // Checks that the filter click starts AreaCategoryActivity, then answers with an ItemList
        // and a CategoryList built from the backend's entries for the given ids.
        Intent asked = shadowOf(work).getNextStartedActivityForResult().intent;
        assertEquals(AreaCategoryActivity.class.getName(), asked.getComponent().getClassName());
        ItemList areas = new ItemList();
        for (int idx : areaIds) {
            areas.add(new ListItem(Areas.find(backend.areas.areas, idx).toJson()));
        }
        CategoryList categories = new CategoryList();
        for (int idx : categoryIds) {
            categories.add(new Category(Areas.find(backend.areas.categories, idx).toJson()));
        }
        shadowOf(work).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("areas", areas).putExtra("categories", categories));
        Device.settle();
    }

    private JSONObject post(Backend.Account writer, String content, int area, int category, String updateDate) throws Exception {
        // Every seeded post shares the same address, coordinates, work date, 8 hours, count 2 and
        // pay 100000. Only the writer, content, area, category and the time used as both regDate
        // and updateDate differ. The stored JSON is returned so tests can edit or remove it later.
        return backend.work.add(new JSONObject().put("userid", writer.userid()).put("content", content)
                .put("addressPrimary", "서울 강남구 역삼동 10").put("addressSecondary", "2층")
                .put("latitude", 37.5006).put("longitude", 127.0364).put("workDate", "2030-01-02 09:00")
                .put("workHour", "8").put("workCount", 2).put("workPay", "100000")
                .put("category", category).put("area", area).put("photo", "")
                .put("regDate", updateDate).put("updateDate", updateDate));
    }

    private WorkActivity openWork(MainActivity main) throws Exception {
        MoreActivity more = openTab(main, "more");
        ListView list = more.findViewById(R.id.list_lv);
        // Row position 1 of the more tab's list opens the day-work list.
        list.performItemClick(null, 1, 1);
        WorkActivity work = Device.next();
        Device.settle();
        return work;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The titles of the list's rows as the user sees them. */
    private static List<String> rows(WorkActivity work) {
        // Header and footer views are skipped. Each row view is made by the adapter, and its
        // title_tv is read.
        ListView list = work.findViewById(R.id.list_lv);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title_tv)).getText().toString());
        }
        return titles;
    }

    private static <T extends Activity> T openRow(WorkActivity work, int row) {
        ListView list = work.findViewById(R.id.list_lv);
        // Adding the header count makes row 0 the first post. performItemClick with that row's
        // view fires the list's item click.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        T screen = Device.next();
        Device.settle();
        return screen;
    }
}
