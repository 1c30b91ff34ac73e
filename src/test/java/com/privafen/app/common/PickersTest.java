/*
 * Exercises the area and category pickers for an applicant started before each test. area and
 * category build app models from the backend's seeded tables by idx. start launches a screen from
 * an intent retargeted to that class. One test fills the area and category slots through picker
 * screens, using search, column lists and delete, and reads the result intent. Another caps a
 * multi-category picker at two, and the last drives the embeddable selector views inside a plain
 * host activity.
 */
package com.privafen.app.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.ScreenResults.*;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.google.android.flexbox.FlexboxLayout;
import com.privafen.app.R;
import com.privafen.app.common.area.AreaActivity;
import com.privafen.app.common.area.view.AreaMultiSelectView;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryActivity;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.common.category.view.CategoryMultiSelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.category.model.Category;
import app.category.model.CategoryList;
import category.view.CategorySelectView;
import host.Device;
import listing.ItemList;
import listing.ListItem;
import server.Areas;
import support.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class PickersTest extends BackendTest {

    @Before
    public void startApplicant() throws Exception {
        startAs(backend.addUser("applicant", "김철수", "device-1"));
    }

    /**
     * Finds the seeded entry with this idx and rebuilds it as the app's model from its JSON.
     */
    private ListItem area(int idx) throws Exception {
        return new ListItem(Areas.find(backend.areas.areas, idx).toJson());
    }

    private Category category(int idx) throws Exception {
        return new Category(Areas.find(backend.areas.categories, idx).toJson());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass retargets the passed intent to the requested type; settle lets the screen's
        // loading finish before it is read.
        T screen = Robolectric.buildActivity(type, intent.setClass(Device.app(), type)).setup().get();
        Device.settle();
        return screen;
    }

    private static void click(Activity screen, int list, int position) {
        ((ListView) screen.findViewById(list)).performItemClick(null, position, position);
        Device.settle();
    }

    private static void choose(View view, int spinner, int position) {
        ((Spinner) view.findViewById(spinner)).setSelection(position);
        Device.settle();
    }

    /**
     * Types the query and taps search; an empty query is refused with a toast.
     */
    private static void search(Activity picker, String query) {
        ((EditText) picker.findViewById(R.id.search_et)).setText(query);
        tap(picker, R.id.search_btn);
    }

    @Test
    public void slots_areaBySearchColumnsDelete_category() throws Exception {
        ItemList areas = new ItemList();
        areas.add(area(111));
        // The slot screen starts with one area (idx 111) in slot 1 and no categories.
        AreaCategoryActivity slots = start(AreaCategoryActivity.class, new Intent().putExtra("areas", areas).putExtra("categories", new CategoryList()));

        tap(slots, R.id.area_1_ll);
        AreaActivity picker = open(slots);
        assertEquals("서울 강남구 역삼동", text(picker, R.id.area_tv));
        // The delete button is visible because this slot already holds an area.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.delete_btn).getVisibility());
        search(picker, "");
        assertEquals("검색어를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        search(picker, "합정");
        assertEquals("서울 마포구 합정동", text(picker, R.id.area_tv));
        tap(picker, R.id.confirm_btn);
        deliver(slots, picker);
        assertEquals("서울 마포구 합정동", text(slots, R.id.area_1_tv));

        tap(slots, R.id.area_2_ll);
        picker = open(slots);
        // Each depth list narrows the next: picking positions 1, 0 and 1 gives a three-level area
        // for slot 2.
        click(picker, R.id.depth_1_lv, 1);
        click(picker, R.id.depth_2_lv, 0);
        click(picker, R.id.depth_3_lv, 1);
        tap(picker, R.id.confirm_btn);
        deliver(slots, picker);
        assertEquals("부산 해운대구 중동", text(slots, R.id.area_2_tv));
        tap(slots, R.id.area_1_ll);
        picker = open(slots);
        tap(picker, R.id.delete_btn);
        deliver(slots, picker);
        // Deleting slot 1's area moves slot 2's area up into slot 1 and leaves slot 2 empty.
        assertEquals("부산 해운대구 중동", text(slots, R.id.area_1_tv));
        assertEquals("", text(slots, R.id.area_2_tv));

        tap(slots, R.id.category_1_ll);
        CategoryActivity categories = open(slots);
        click(categories, R.id.depth_1_lv, 1);
        click(categories, R.id.depth_2_lv, 0);
        tap(categories, R.id.confirm_btn);
        deliver(slots, categories);
        assertEquals("사무직 경리", text(slots, R.id.category_1_tv));

        tap(slots, R.id.confirm_btn);
        // The slot screen's confirm sets a result carrying the area list, now led by idx 212, and
        // the category list with idx 21.
        Intent result = shadowOf(slots).getResultIntent();
        assertEquals(212, ((ItemList) result.getSerializableExtra("areas")).get(0).idx);
        assertEquals(21, ((CategoryList) result.getSerializableExtra("categories")).get(0).idx);
    }

    @Test
    public void categoryMultiple_maxSize() throws Exception {
        CategoryList chosen = new CategoryList();
        chosen.add(category(11));
        // maxSize 2 caps the choices; category 11 is already chosen, so its checkbox starts
        // checked.
        CategoryMultipleActivity multiple = start(CategoryMultipleActivity.class, new Intent().putExtra("categories", chosen).putExtra("maxSize", 2));
        assertEquals("분야를 선택하세요 (최대 2개)", text(multiple, R.id.title_tv));
        LinearLayout groups = multiple.findViewById(R.id.category_container_ll);
        FlexboxLayout food = groups.getChildAt(0).findViewById(R.id.category_container_fl);
        FlexboxLayout office = groups.getChildAt(1).findViewById(R.id.category_container_fl);
        assertTrue(((CheckBox) food.getChildAt(0)).isChecked());
        // The first click brings the count to two. The next click would make three, so it is
        // refused with a toast and its checkbox stays unchecked.
        office.getChildAt(1).performClick();
        office.getChildAt(0).performClick();
        assertEquals("분야는 최대 2개만 선택이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) office.getChildAt(0)).isChecked());
        tap(multiple, R.id.confirm_btn);
        Intent result = shadowOf(multiple).getResultIntent();
        assertEquals(2, ((CategoryList) result.getSerializableExtra("categories")).size());
        // The single "category" extra holds the preselected idx 11.
        assertEquals(11, ((Category) result.getSerializableExtra("category")).idx);
    }

    @Test
    public void embeddedSelectors() throws Exception {
        // A plain host activity lets the selector views run outside the picker screens.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        host.setContentView(root);

        AreaSelectView areaView = new AreaSelectView(host);
        root.addView(areaView);
        areaView.setShouldSelectChild(true);
        areaView.setArea(area(112));
        Device.settle();
        assertEquals(112, areaView.getArea().idx);
        // Each spinner is settled before the next, and positions 2, 1 and 1 move the area from idx
        // 112 to idx 211.
        choose(areaView, R.id.area_depth_0_sp, 2);
        choose(areaView, R.id.area_depth_1_sp, 1);
        choose(areaView, R.id.area_depth_2_sp, 1);
        assertEquals(211, areaView.getArea().idx);

        AreaMultiSelectView areasView = new AreaMultiSelectView(host);
        root.addView(areasView);
        ItemList areas = new ItemList();
        areas.add(area(121));
        areasView.setAreaArrayList(areas);
        // updateUI is called after the setter, and the list reads back with idx 121.
        areasView.updateUI();
        Device.settle();
        assertEquals(121, areasView.getAreaArrayList().get(0).idx);

        CategorySelectView categoryView = new CategorySelectView(host);
        root.addView(categoryView);
        // Starting from a null category, spinner positions 3 and 1 give idx 31.
        categoryView.setCategory(null);
        Device.settle();
        choose(categoryView, R.id.category_depth_0_sp, 3);
        choose(categoryView, R.id.category_depth_1_sp, 1);
        assertEquals(31, categoryView.getCategory().idx);

        CategoryMultiSelectView categoriesView = new CategoryMultiSelectView(host);
        root.addView(categoriesView);
        CategoryList categories = new CategoryList();
        categories.add(category(12));
        categoriesView.setCategoryArrayList(categories);
        // As with the area list, updateUI follows the setter, and the list reads back with idx 12.
        categoriesView.updateUI();
        Device.settle();
        assertEquals(12, categoriesView.getCategoryArrayList().get(0).idx);
    }
}
