package com.privafen.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.privafen.app.R;
import com.privafen.app.common.area.AreaActivity;
import com.privafen.app.common.area.view.AreaMultiSelectView;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryActivity;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.common.category.view.CategoryMultiSelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.category.model.Category;
import app.category.model.CategoryList;
import category.view.CategorySelectView;
import host.Device;
import listing.ItemList;
import listing.ListItem;
import server.Areas;
import support.BackendTest;
import support.ScreenResults;

@RunWith(RobolectricTestRunner.class)
public class PickersTest extends BackendTest {

    private ListItem area(int idx) throws Exception {
        return new ListItem(Areas.find(backend.areas.areas, idx).toJson());
    }

    private Category category(int idx) throws Exception {
        return new Category(Areas.find(backend.areas.categories, idx).toJson());
    }

    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        Device.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Spinners tell their listener of a selection once laid out, as on a device, not at once as Robolectric's shadow does. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        Device.settle();
    }

    @Test
    public void areaCategorySlots_pickBySearchAndByColumns_deleteAndChooseACategory() throws Exception {
        startAs(backend.addUser("applicant", "김철수", "device-1"));
        ItemList areas = new ItemList();
        areas.add(area(111));
        Intent intent = new Intent(Device.app(), AreaCategoryActivity.class).putExtra("areas", areas).putExtra("categories", new CategoryList());
        AreaCategoryActivity slots = Robolectric.buildActivity(AreaCategoryActivity.class, intent).setup().get();
        assertEquals("서울 강남구 역삼동", text(slots, R.id.area_1_tv));

        // The first slot opens on its area (parents preselected); a search finds another.
        slots.findViewById(R.id.area_1_ll).performClick();
        AreaActivity picker = ScreenResults.open(slots);
        assertEquals("서울 강남구 역삼동", text(picker, R.id.area_tv));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.delete_btn).getVisibility());
        picker.findViewById(R.id.search_btn).performClick();
        assertEquals("검색어를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.search_et)).setText("합정");
        picker.findViewById(R.id.search_btn).performClick();
        Device.settle();
        assertEquals("서울 마포구 합정동", text(picker, R.id.area_tv));
        picker.findViewById(R.id.confirm_btn).performClick();
        ScreenResults.deliver(slots, picker);
        assertEquals("서울 마포구 합정동", text(slots, R.id.area_1_tv));

        // The second slot: Busan, Haeundae, Jung-dong by the three columns.
        slots.findViewById(R.id.area_2_ll).performClick();
        picker = ScreenResults.open(slots);
        assertEquals(View.GONE, picker.findViewById(R.id.delete_btn).getVisibility());
        click(picker.findViewById(R.id.depth_1_lv), 1);
        click(picker.findViewById(R.id.depth_2_lv), 0);
        click(picker.findViewById(R.id.depth_3_lv), 1);
        picker.findViewById(R.id.confirm_btn).performClick();
        ScreenResults.deliver(slots, picker);
        assertEquals("부산 해운대구 중동", text(slots, R.id.area_2_tv));

        slots.findViewById(R.id.area_1_ll).performClick();
        picker = ScreenResults.open(slots);
        picker.findViewById(R.id.delete_btn).performClick();
        ScreenResults.deliver(slots, picker);
        assertEquals("부산 해운대구 중동", text(slots, R.id.area_1_tv));
        assertEquals("", text(slots, R.id.area_2_tv));

        slots.findViewById(R.id.category_1_ll).performClick();
        CategoryActivity categories = ScreenResults.open(slots);
        click(categories.findViewById(R.id.depth_1_lv), 1);
        click(categories.findViewById(R.id.depth_2_lv), 0);
        categories.findViewById(R.id.confirm_btn).performClick();
        ScreenResults.deliver(slots, categories);
        assertEquals("사무직 경리", text(slots, R.id.category_1_tv));

        slots.findViewById(R.id.confirm_btn).performClick();
        Intent result = shadowOf(slots).getResultIntent();
        assertEquals(212, ((ItemList) result.getSerializableExtra("areas")).get(0).idx);
        assertEquals(21, ((CategoryList) result.getSerializableExtra("categories")).get(0).idx);
    }

    @Test
    public void categoryMultiple_upToMaxSize_andTheCategorySearch() throws Exception {
        startAs(backend.addUser("applicant", "김철수", "device-1"));
        CategoryList chosen = new CategoryList();
        chosen.add(category(11));
        Intent intent = new Intent(Device.app(), CategoryMultipleActivity.class).putExtra("categories", chosen).putExtra("maxSize", 2);
        CategoryMultipleActivity multiple = Robolectric.buildActivity(CategoryMultipleActivity.class, intent).setup().get();
        Device.settle();
        assertEquals("분야를 선택하세요 (최대 2개)", text(multiple, R.id.title_tv));
        LinearLayout groups = multiple.findViewById(R.id.category_container_ll);
        assertEquals(4, groups.getChildCount());
        FlexboxLayout food = groups.getChildAt(0).findViewById(R.id.category_container_fl);
        FlexboxLayout office = groups.getChildAt(1).findViewById(R.id.category_container_fl);
        assertTrue(((CheckBox) food.getChildAt(0)).isChecked());
        ((CheckBox) office.getChildAt(1)).performClick();
        ((CheckBox) office.getChildAt(0)).performClick();
        assertEquals("분야는 최대 2개만 선택이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) office.getChildAt(0)).isChecked());
        multiple.findViewById(R.id.confirm_btn).performClick();
        Intent result = shadowOf(multiple).getResultIntent();
        assertEquals(2, ((CategoryList) result.getSerializableExtra("categories")).size());
        assertEquals(11, ((Category) result.getSerializableExtra("category")).idx);

        Intent single = new Intent(Device.app(), CategoryActivity.class).putExtra("position", 2);
        CategoryActivity picker = Robolectric.buildActivity(CategoryActivity.class, single).setup().get();
        Device.settle();
        ((EditText) picker.findViewById(R.id.search_et)).setText("오토바이");
        picker.findViewById(R.id.search_btn).performClick();
        Device.settle();
        picker.findViewById(R.id.title_tv).performClick();
        result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(31, ((Category) result.getSerializableExtra("category")).idx);
    }

    @Test
    public void embeddedSelectors_keepGivenItems_andReturnTheChosenOnes() throws Exception {
        startAs(backend.addUser("company", "행복식당", "device-1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        host.setContentView(root);

        AreaSelectView areaView = new AreaSelectView(host);
        root.addView(areaView);
        areaView.setShouldSelectChild(true);
        areaView.setArea(area(112));
        Device.settle();
        assertEquals(112, areaView.getArea().idx);
        choose(areaView.findViewById(R.id.area_depth_0_sp), 2);
        choose(areaView.findViewById(R.id.area_depth_1_sp), 1);
        choose(areaView.findViewById(R.id.area_depth_2_sp), 1);
        assertEquals(211, areaView.getArea().idx);

        AreaMultiSelectView areasView = new AreaMultiSelectView(host);
        root.addView(areasView);
        ItemList areas = new ItemList();
        areas.add(area(121));
        areasView.setIsStandaloneAddButton(true);
        areasView.setMaxSize(2);
        areasView.setAreaArrayList(areas);
        areasView.updateUI();
        Device.settle();
        Button add = (Button) areasView.getChildAt(areasView.getChildCount() - 1);
        assertEquals("지역추가", add.getText().toString());
        add.performClick();
        Device.settle();
        AreaSelectView added = (AreaSelectView) areasView.getChildAt(1);
        choose(added.findViewById(R.id.area_depth_0_sp), 2);
        choose(added.findViewById(R.id.area_depth_1_sp), 1);
        choose(added.findViewById(R.id.area_depth_2_sp), 2);
        assertEquals(2, areasView.getAreaArrayList().size());
        assertEquals(212, areasView.getAreaArrayList().get(1).idx);
        assertEquals(121, areasView.getAreaArrayList().get(0).idx);

        CategorySelectView categoryView = new CategorySelectView(host);
        root.addView(categoryView);
        categoryView.setCategory(null);
        Device.settle();
        choose(categoryView.findViewById(R.id.category_depth_0_sp), 3);
        choose(categoryView.findViewById(R.id.category_depth_1_sp), 1);
        assertEquals(31, categoryView.getCategory().idx);

        CategoryMultiSelectView categoriesView = new CategoryMultiSelectView(host);
        root.addView(categoriesView);
        CategoryList categories = new CategoryList();
        categories.add(category(12));
        categoriesView.setCategoryArrayList(categories);
        categoriesView.updateUI();
        Device.settle();
        assertEquals(12, categoriesView.getCategoryArrayList().get(0).idx);
        ViewGroup firstRow = (ViewGroup) categoriesView.getChildAt(0);
        assertTrue(firstRow instanceof CategorySelectView);
    }
}
