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
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        Backend.Account other = backend.addUser("company", "바다횟집", "device-2");
        post(me, "역삼동 주방 보조", 111, 11, "2030-01-01 09:00:00");
        post(other, "역삼동 홀서빙", 111, 12, "2030-01-01 10:00:00");
        post(other, "해운대 배달", 211, 31, "2030-01-01 11:00:00");

        WorkActivity work = openWork(startAs(me));
        // No saved filter: the area nearest to the user (역삼동) is taken and saved.
        assertEquals("서울강남역삼 · 분야 선택안함", text(work, R.id.area_category_tv));
        assertEquals(List.of("역삼동 홀서빙", "역삼동 주방 보조"), rows(work));

        choose(work, new int[] {1, 2}, new int[] {1});
        assertEquals("서울 · 부산 · 음식점", text(work, R.id.area_category_tv));
        assertEquals(List.of("역삼동 홀서빙", "역삼동 주방 보조"), rows(work));

        // My 일당: only this company's posts.
        ((Button) work.findViewById(R.id.my_btn)).performClick();
        Device.settle();
        assertEquals("My 일당", text(work, R.id.title_tv));
        assertEquals(List.of("역삼동 주방 보조"), rows(work));

        WorkViewActivity view = openRow(work, 0);
        assertEquals("역삼동 주방 보조", text(view, R.id.content_tv));
        assertTrue(backend.server.log().contains("work/get"));
    }

    @Test
    public void list_savedFilterIsTheDayWorksOwn_theCompanyListLeavesIt() throws Exception {
        Backend.Account me = backend.addUser("applicant", "김철수", "device-1");
        MainActivity main = startAs(me);
        WorkActivity work = openWork(main);
        choose(work, new int[] {1, 2}, new int[] {1});
        assertEquals("서울 · 부산 · 음식점", text(work, R.id.area_category_tv));
        work.finish();

        // The company list keeps one area of its own filter; the day-work filter stays whole.
        openTab(main, "company");
        assertEquals("서울 · 부산 · 음식점", text(openWork(main), R.id.area_category_tv));
    }

    @Test
    public void list_pagesByFooter_andAPostModifiedFromItsViewComesBackOnTop() throws Exception {
        Backend.Account me = backend.addUser("company", "행복식당", "device-1");
        for (int i = 1; i <= 40; i++) {
            post(me, "일당 " + i, 111, 11, String.format("2020-01-01 09:%02d:00", i));
        }
        WorkActivity work = openWork(startAs(me));
        assertEquals(20, rows(work).size());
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
        assertEquals("일당 5", text(view, R.id.content_tv));
        WorkWriteActivity write = menu(view, R.id.menu_modify);
        assertEquals("일당 수정하기", text(write, R.id.title_tv));
        ((TextView) write.findViewById(R.id.content_et)).setText("일당 5 (급구)");
        ((Button) write.findViewById(R.id.confirm_btn)).performClick();
        assertTrue(Device.waitFor(write::isFinishing));
        shadowOf(view).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        Device.settle();
        assertEquals("일당 5 (급구)", text(view, R.id.content_tv));
        back(work, view);
        assertEquals("일당 5 (급구)", rows(work).get(0));
        assertEquals(40, rows(work).size());
    }

    // ---- helpers ----

    /** The user picks an item of the post's menu; returns the screen it opens, if any. */
    private static <T extends Activity> T menu(WorkViewActivity view, int item) {
        ((View) view.findViewById(R.id.menu_ib)).performClick();
        org.robolectric.shadows.ShadowPopupMenu popup = shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        T screen = Device.next();
        Device.settle();
        return screen;
    }

    /** The user leaves the post by its title; its result reaches the list. */
    private static void back(WorkActivity work, WorkViewActivity view) {
        ((View) view.findViewById(R.id.title_tv)).performClick();
        assertTrue(view.isFinishing());
        shadowOf(work).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        Device.settle();
    }

    /** The user picks these areas and categories in the area/category screen. */
    private void choose(WorkActivity work, int[] areaIds, int[] categoryIds) throws Exception {
        ((View) work.findViewById(R.id.area_category_ll)).performClick();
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
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        T screen = Device.next();
        Device.settle();
        return screen;
    }
}
