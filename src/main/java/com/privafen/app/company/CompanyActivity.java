/*
 * Shows a list of company-type users filtered by one area and one category, and lets the user
 * change either filter. Startup runs FilterLoadTask to restore the saved filters. A distance saved
 * in preferences overrides the restored area, and DefaultAreaTask supplies an area from the user's
 * coordinates when none is left. After that, resetSelections, reloadAll and loadUsers(true) run in
 * that order. Every later change of area or category goes through reloadAll and then a fresh
 * loadUsers(true). The static area and category lists hold the selections, and only element 0 of
 * each is treated as the active choice.
 */
package com.privafen.app.company;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.profile.ProfileCompanyActivity;

import app.ui.list.UserListAdapter;
import app.model.EmptyUser;
import app.model.User;
import app.model.CurrentUser;
import app.task.FilterLoadTask;
import app.task.UserListTask;
import app.task.SetFilterTask;
import app.config.AppConfig;
import app.util.AppUtils;
import app.address.DefaultAreaTask;
import app.area.AreaAdapter;
import app.express2.ExpressPayDialog;
import listing.ListItem;
import listing.ItemList;
import listing.DistanceItem;
import app.area2.FetchAreaListTask;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.category.CategoryListTask;
import app.chat2.BlockListManager;

import base.BaseActivity;
import app.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CompanyActivity extends BaseActivity {

    private final int defaultTab = 1;

    private final Context context = this;
    private final CurrentUser currentUser = CurrentUser.getInstance();

    private Button expressBtn;
    private Button profileBtn;

    private Button areaBtn;
    private ListView listView;
    private Button footerBtn;
    /**
     * Read from the "isExpress" extra; it decides what the title does, which button reloadAll
     * shows, and which loading path loadUsersInternal takes.
     */
    private boolean isExpress = false;

    /**
     * Static, so the selection is shared by every instance of this screen; FilterLoadTask may
     * replace the object on success, and clear/add calls elsewhere mutate it in place.
     */
    public static ItemList areaArrayList = new ItemList();
    public static CategoryList categoryArrayList = new CategoryList();

    /**
     * The same strings are saved under "companyAreaDistance", are the only values accepted when
     * that key is restored, and are inserted into the area popup.
     */
    private String[] distanceOptions = new String[]{"20km", "10km", "5km", "3km"};

    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryContainer;
    private TextView headerTv;
    private UserListAdapter adapter;
    private AlertDialog areaDialog;

    private TextView titleTv;
    /**
     * onActivityResult reads the "areas" and "categories" extras for this request code, the same
     * keys the express title click sends back.
     */
    public static final int REQUEST_CODE_SELECT_AREA_CATEGORY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        initViews();
    }

    private void initViews() {
        titleTv = findViewById(R.id.title_tv);
        expressBtn = findViewById(R.id.express_btn);
        profileBtn = findViewById(R.id.profile_btn);
        areaBtn = findViewById(R.id.area_btn);
        categoryScroll = findViewById(R.id.category_hsv);
        categoryContainer = findViewById(R.id.category_container_ll);
        listView = findViewById(R.id.list_lv);

        // getBooleanExtra falls back to the current value, so isExpress stays false when the extra
        // is absent.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isExpress = intent.getBooleanExtra("isExpress", isExpress);
        }

        if (isExpress) {
            setInstantFinish(true);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_left, 0, 0, 0);
            titleTv.setText("급구 구인목록");
            titleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the current selections to the caller with RESULT_OK, under the keys
                    // that onActivityResult reads for REQUEST_CODE_SELECT_AREA_CATEGORY.
                    Intent intent = new Intent();
                    if (areaArrayList != null)
                        intent.putExtra("areas", areaArrayList);
                    if (categoryArrayList != null)
                        intent.putExtra("categories", categoryArrayList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        expressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpressPayDialog.showExpressDialog(context);
            }
        });

        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProfileCompanyActivity.class);
                // Request code 1 makes onActivityResult reload the list, but only when the profile
                // screen returns RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        areaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAreaPopup();
            }
        });

        // Placeholder adapter; loadUsersInternal replaces it on every reset, so code must read the
        // adapter field rather than keep its own reference.
        adapter = new UserListAdapter(context, UserListAdapter.VIEW_TYPE_COMPANY, null);

        View headerView = View.inflate(context, R.layout.list_header, null);
        View footerView = View.inflate(context, R.layout.list_footer, null);

        headerTv = (TextView) headerView.findViewById(R.id.header_tv);
        headerTv.setText("해당 조건의 정보가 없습니다.\n지역 또는 분야를 변경하여 확인해주세요.");

        footerBtn = (Button) footerView.findViewById(R.id.footer_btn);
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false keeps the current rows, so loadUsersInternal uses the last row's update
                // and login dates as the cursor for the next page.
                loadUsers(false);
            }
        });

        // Header and footer are attached before setAdapter, the order older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // 지역 카테고리 리스트
        FilterLoadTask filterLoadTask = new FilterLoadTask(context, "company", areaArrayList, categoryArrayList, new TaskCallback() {
            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((FilterLoadTask) o);
            }

            // On failure the existing static lists are kept as they are.
            public void onTaskFinished(FilterLoadTask task) {
                if (task.isSuccess()) {
                    areaArrayList = task.getAreaArrayList();
                    categoryArrayList = task.getCategoryArrayList();
                }

                SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                String lastDistance = prefs.getString("companyAreaDistance", null);
                // Example: a stored "5km" is one of distanceOptions, so the area list becomes the
                // single DistanceItem("5km") whatever the task restored.
                if (lastDistance != null && Arrays.asList(distanceOptions).contains(lastDistance)) {
                    areaArrayList.clear();
                    areaArrayList.add(new DistanceItem(lastDistance));
                }

                // Both branches end with the same three calls; resetSelections must run first so
                // reloadAll and loadUsers see at most one area and one category.
                if (areaArrayList.size() == 0) {
                    DefaultAreaTask defaultTask = new DefaultAreaTask(context, CurrentUser.getInstance().userInfo.latitude, CurrentUser.getInstance().userInfo.longitude, new TaskCallback() {
                        @Override
                        public void onTaskFinished(Object o) {
                            onTaskFinished((DefaultAreaTask) o);
                        }

                        public void onTaskFinished(DefaultAreaTask task) {
                            if (task.isSuccess()) {
                                // If this fails the area list stays empty, and resetSelections
                                // then falls back to the first entry of AppConfig.areaArrayList,
                                // if there is one.
                                areaArrayList.add(task.getArea());
                            }
                            resetSelections();
                            reloadAll();
                            loadUsers(true);
                        }
                    });
                    defaultTask.execute();
                } else {
                    resetSelections();
                    reloadAll();
                    loadUsers(true);
                }
            }
        });
        filterLoadTask.execute();
    }

    private void showAreaPopup() {
        // The dialog is built once per instance, so the area list is fetched only on the first
        // open and later opens just show it again.
        if (areaDialog != null) {
            areaDialog.show();
            return;
        }

        View view = View.inflate(context, R.layout.popup_area, null);
        final ListView areaListView = (ListView) view.findViewById(R.id.area_lv);

        // The adapter works on the shared AppConfig.areaArrayList, and FetchAreaListTask fills
        // that same list through getAreaArrayList().
        final AreaAdapter areaAdapter = new AreaAdapter(context, AppConfig.areaArrayList);
        areaListView.setAdapter(areaAdapter);

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = parent.getItemAtPosition(position);

                // instanceof is false for null, so the null test adds nothing to the check.
                if (selectedItem != null && selectedItem instanceof ListItem) {
                    ListItem listItem = (ListItem) selectedItem;

                    selectArea(listItem);

                    // Scrolling back to the top before dismissing means the reused dialog opens at
                    // the top next time.
                    if (areaDialog != null && areaDialog.isShowing()) {
                        areaListView.smoothScrollToPosition(0);
                        areaListView.setSelection(0);
                        areaDialog.dismiss();
                    }
                }
            }
        });

        areaDialog = new AlertDialog.Builder(context).setView(view).setCancelable(true).create();
        areaDialog.show();

        FetchAreaListTask fetchAreaListTask = new FetchAreaListTask(context, 0, -1, false, null, areaAdapter.getAreaArrayList(), new TaskCallback() {
            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((FetchAreaListTask) o);
            }

            public void onTaskFinished(FetchAreaListTask task) {
                if (task.isSuccess()) {
                    // Each option is inserted at index 1, which reverses their order: the list
                    // becomes first fetched entry, 3km, 5km, 10km, 20km, then the rest.
                    for (String distance : distanceOptions) {
                        areaAdapter.getAreaArrayList().add(1, new DistanceItem(distance));
                    }
                    // Storing the list back in AppConfig lets resetSelections fall back to its
                    // first entry.
                    AppConfig.areaArrayList = areaAdapter.getAreaArrayList();
                    areaAdapter.notifyDataSetChanged();
                }
            }
        });
        fetchAreaListTask.execute();
    }

    /**
     * Trims each list to its first element, so [A, B, C] becomes [A]; an empty list takes the
     * first entry of the matching AppConfig list instead.
     */
    private void resetSelections() {
        if (areaArrayList.size() > 0) {
            areaArrayList.subList(1, areaArrayList.size()).clear();
        } else {
            if (AppConfig.areaArrayList != null && AppConfig.areaArrayList.size() > 0)
                areaArrayList.add(AppConfig.areaArrayList.get(0));
        }

        if (categoryArrayList.size() > 0) {
            categoryArrayList.subList(1, categoryArrayList.size()).clear();
        } else {
            if (AppConfig.categoryArrayList != null && AppConfig.categoryArrayList.size() > 0)
                categoryArrayList.add(AppConfig.categoryArrayList.get(0));
        }
    }

    private void loadCategories() {
        // Categories are fetched only while the shared list is missing or empty; the tabs are
        // rendered whether or not the fetch succeeds.
        if (AppConfig.categoryArrayList == null || AppConfig.categoryArrayList.size() == 0) {
            CategoryListTask categoryListTask = new CategoryListTask(context, 0, -1, false, null, AppConfig.categoryArrayList, new TaskCallback() {
                @Override
                public void onTaskFinished(Object o) {
                    onTaskFinished((CategoryListTask) o);
                }

                public void onTaskFinished(CategoryListTask task) {

                    if (task.isSuccess()) {
                        AppConfig.categoryArrayList = task.getCategoryArrayList();
                    }
                    renderCategoryTabs();
                }
            });
            categoryListTask.execute();
        } else {
            renderCategoryTabs();
        }

    }

    private void selectArea(ListItem listItem) {
        if (listItem == null) {
            return;
        }

        // Tapping the area already in slot 0 returns early, so no reload or new request is made.
        if (areaArrayList != null && areaArrayList.size() > 0 && areaArrayList.get(0).equals(listItem)) {
            return;
        }

        areaArrayList.clear();
        areaArrayList.add(listItem);
        reloadAll();
        loadUsers(true);
    }

    /**
     * Unlike selectArea there is no same-item check, so tapping the selected tab still reloads and
     * refetches.
     */
    private void selectCategory(Category category) {
        categoryArrayList.clear();
        categoryArrayList.add(category);
        reloadAll();
        loadUsers(true);
    }


    private void updateEmptyView() {
        // 데이터 없을때
        if (adapter.getCount() == 0) {
            headerTv.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, 0);
        } else {
            headerTv.setVisibility(View.GONE);
            listView.setPadding(0, AppUtils.dp(context, 4), 0, AppUtils.dp(context, 4));
        }
    }


    /**
     * Does not load users itself; each caller follows it with loadUsers(true), or in
     * onActivityResult falls through to one.
     */
    private void reloadAll() {
        expressBtn.setVisibility(View.GONE);
        profileBtn.setVisibility(View.GONE);
        // Both buttons are hidden first, and only a "company" user gets one back: express mode
        // shows the express button, otherwise the profile button.
        if (currentUser.type.equals("company")) {
            if (isExpress) {
                expressBtn.setVisibility(View.VISIBLE);
            } else {
                profileBtn.setVisibility(View.VISIBLE);
            }
        }

        areaBtn.setText(areaArrayList.size() > 0 ? areaArrayList.get(0).getSimpleListSummary() : "지역");

        loadCategories();
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        // Only a distance choice is saved, so a named area clears the key and the next startup
        // keeps the area that FilterLoadTask restored.
        if (areaArrayList.size() > 0 && areaArrayList.get(0) instanceof DistanceItem) {
            editor.putString("companyAreaDistance", ((DistanceItem) areaArrayList.get(0)).distance);
        } else {
            editor.remove("companyAreaDistance");
        }
        // commit writes synchronously, so the value is on disk before the filter task starts.
        editor.commit();
        // The filter is sent to the server without a callback, so its result is not checked here.
        SetFilterTask setFilterTask = new SetFilterTask(context, "company", areaArrayList, categoryArrayList, null);
        setFilterTask.execute();
    }

    private void renderCategoryTabs() {
        // 카테고리 Title 설정

        categoryContainer.removeAllViews();
        // All tabs are rebuilt each time, so the highlight always follows element 0 of
        // categoryArrayList, matched by idx.
        if (AppConfig.categoryArrayList == null)
            return;

        int selectedIndex = -1;

        for (Category category : AppConfig.categoryArrayList) {
            boolean isSelected = categoryArrayList != null && categoryArrayList.size() > 0 && categoryArrayList.get(0).idx == category.idx;

            View tabView = createCategoryTab(category, isSelected);
            categoryContainer.addView(tabView);

            if (isSelected)
                selectedIndex = categoryContainer.getChildCount() - 1; // 현재 인덱스를 고정
        }

        if (selectedIndex != -1) {
            final int targetIndex = selectedIndex;

            // center the selected tab in the scroll view
            categoryScroll.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so widths are measured after layout. With widths 100, 120, 80 and
                    // targetIndex 2, the offset is 100+120+40 = 260; a 300-wide scroll view then
                    // scrolls to 110, centring the tab.
                    int offset = 0;
                    for (int i = 0; i <= targetIndex; i++) {
                        offset += (i == targetIndex)
                                ? categoryContainer.getChildAt(i).getWidth() / 2
                                : categoryContainer.getChildAt(i).getWidth();
                    }
                    int finalOffset = offset - (categoryScroll.getWidth() / 2);
                    categoryScroll.scrollTo(finalOffset, 0);
                }
            });
        }
    }

    private View createCategoryTab(final Category category, boolean isSelected) {
        View tabView;

        if (isSelected) {
            // A selected tab uses a separate layout instead of a state change on one view.
            tabView = View.inflate(context, R.layout.item_category_tab_small_on, null);
        } else {
            tabView = View.inflate(context, R.layout.item_category_tab_small, null);
        }

        TextView nameTv = (TextView) tabView.findViewById(R.id.name_tv);
        nameTv.setText(category.listName);

        // Only the name text takes clicks, not the whole inflated tab.
        nameTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectCategory(category);
            }
        });

        return tabView;
    }


    private void loadUsers(boolean isReset) {
        // The public entry point always asks for cursor paging; only the express phase passes
        // isFavoriteProvided as true.
        loadUsersInternal(isReset, false);
    }

    private void loadUsersInternal(boolean isReset, boolean isFavoriteProvided) {
        if (isReset) {
            // A reset gets its own adapter, with no rows and no express tag, before the request, so
            // old rows are not used as a paging cursor and an earlier request cannot fill it.
            adapter = new UserListAdapter(context, UserListAdapter.VIEW_TYPE_COMPANY, null);
            listView.setAdapter(adapter);
        }
        // Each callback compares this captured adapter with the current field and drops the
        // response if a later reset replaced it.
        final UserListAdapter requestAdapter = adapter;

        String lastUpdateDate = null;
        String lastLoginDate = null;

        // When isFavoriteProvided is true the dates stay null, so the regular list starts from its
        // first page even though express rows are already in the adapter.
        if (!isFavoriteProvided && adapter.getUserArrayList().size() > 0) {
            lastUpdateDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.updateDate;
            lastLoginDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.loginDate;
        }

        String distance = null;
        // A distance is sent only when the area in slot 0 is a DistanceItem; otherwise the area
        // list filters the request.
        if (areaArrayList != null && areaArrayList.size() > 0 && areaArrayList.get(0) instanceof DistanceItem) {
            distance = ((DistanceItem) areaArrayList.get(0)).distance;
        }

        // A non-express reset loads in two phases: this request, with the express flag set to
        // true, loads express rows, and its callback then starts the regular list through
        // loadUsersInternal(false, true).
        if (!isExpress && isReset) {
            UserListTask getUserListTask = new UserListTask(context, "company", areaArrayList, categoryArrayList, false, AppConfig.USER_LIST_ORDER, lastUpdateDate, lastLoginDate, false, false, true, false, null, distance, adapter.getUserArrayList(), new TaskCallback() {
                public void onTaskFinished(UserListTask task) {
                    if (requestAdapter != adapter) {
                        return;
                    }
                    if (task.isSuccess()) {

                        // Measured before blocked users are removed and the list is trimmed, so
                        // the EmptyUser row is added whenever more than five rows came back, even
                        // if fewer than five remain.
                        boolean isOver5 = adapter.getUserArrayList().size() > 5;

                        ArrayList<String> blockList = BlockListManager.getInstance(context).getBlockList();
                        adapter.getUserArrayList().removeUsers(blockList);
                        adapter.getUserArrayList().removeAfterIndex(5);
                        // The tag position is the last row left after trimming, set before
                        // EmptyUser is appended after it.
                        adapter.setExpressTagPosition(adapter.getCount() - 1);
                        adapter.notifyDataSetChanged();

                        if (isOver5)
                            adapter.getUserArrayList().add(new EmptyUser());
                        adapter.notifyDataSetChanged();
                    }

                    // The empty-state header is hidden here; updateEmptyView runs only after the
                    // second phase finishes.
                    headerTv.setVisibility(View.GONE);

                    loadUsersInternal(false, true);
                }

                @Override
                public void onTaskFinished(Object o) {
                    onTaskFinished((UserListTask) o);
                }
            });
            getUserListTask.execute();
        } else {
            UserListTask getUserListTask = new UserListTask(context, "company", areaArrayList, categoryArrayList, false, AppConfig.USER_LIST_ORDER, lastUpdateDate, lastLoginDate, false, false, isExpress, false, null, distance, adapter.getUserArrayList(), new TaskCallback() {
                public void onTaskFinished(UserListTask task) {
                    if (requestAdapter != adapter) {
                        return;
                    }
                    if (task.isSuccess()) {
                        ArrayList<String> blockList = BlockListManager.getInstance(context).getBlockList();
                        adapter.getUserArrayList().removeUsers(blockList);

                        if (isExpress) {
                            adapter.setExpressTagPosition(adapter.getCount() - 1);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // A full page, with a count of at least AppConfig.USER_LIST_CNT, suggests more
                    // rows, so the footer button for the next page is shown.
                    if (task.getListCnt() >= AppConfig.USER_LIST_CNT) {
                        footerBtn.setVisibility(View.VISIBLE);
                    } else {
                        footerBtn.setVisibility(View.GONE);
                    }

                    updateEmptyView();
                }

                @Override
                public void onTaskFinished(Object o) {
                    onTaskFinished((UserListTask) o);
                }
            });
            getUserListTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests 1 and REQUEST_CODE_PROFILE_UPDATE reload the list only on RESULT_OK. Area and
        // category results replace the selections and then reload. REQUEST_CODE_VIEW patches rows
        // in place and returns without reloading.
        switch (requestCode) {
            case UserListAdapter.REQUEST_CODE_PROFILE_UPDATE:
            case 1:
                if (resultCode == RESULT_OK) {

                } else {
                    return;
                }
                break;
            case REQUEST_CODE_SELECT_AREA_CATEGORY:
                if (resultCode == RESULT_OK) {
                    // Each list is replaced only when its extra is present, so a result that
                    // carries only areas keeps the current category.
                    if (data.hasExtra("areas")) {
                        areaArrayList.clear();
                        areaArrayList.addAll((Collection) data.getSerializableExtra("areas"));
                    }
                    if (data.hasExtra("categories")) {
                        categoryArrayList.clear();
                        categoryArrayList.addAll((Collection) data.getSerializableExtra("categories"));
                    }
                    reloadAll();
                } else {
                    return;
                }
                break;
            case UserListAdapter.REQUEST_CODE_VIEW:
                if (resultCode == RESULT_OK && data.getSerializableExtra("user") != null) {
                    User user = (User) data.getSerializableExtra("user");
                    // Rows are matched by userid, and one user can match several indices.
                    ArrayList<Integer> listIdxs = adapter.getUserArrayList().getIndicesByUserid(user.userid);

                    if (listIdxs != null) {
                        // Walking from the last index to the first keeps earlier indices valid
                        // after a removal: for indices [2, 5], removing 5 first leaves row 2 where
                        // it was.
                        for (int j = listIdxs.size() - 1; j >= 0; j--) {

                            int idx = listIdxs.get(j);
                            if (idx == -1) {
                                continue;
                            }

                            // Any visibleYN other than "Y" removes the row; otherwise the updated
                            // user replaces it in place.
                            if (!user.userInfo.visibleYN.equals("Y")) {
                                adapter.getUserArrayList().remove(idx);
                            } else {
                                adapter.getUserArrayList().set(idx, user);
                            }

                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    }
                }
                return;
            default:
                return;
        }

        // Reached only through break, that is request 1 or the profile update with RESULT_OK, or
        // an area or category result with RESULT_OK.
        loadUsers(true);
    }
}
