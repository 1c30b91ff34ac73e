/*
 * Shows a paged list of applicant users filtered by a single area (or a distance) and a single
 * category, with a second filter set chosen by the "isGosu" intent extra. Startup loads the saved
 * filter, restores a saved distance from SharedPreferences, and falls back to a default area from
 * the user's coordinates. It then trims each filter to one entry, saves it and loads the first
 * page. The area dialog and category tabs replace the selection, which saves the filter again and
 * reloads. The footer button fetches further pages, using the last row's dates as a cursor.
 */
package com.privafen.app.applicant;

import android.app.Activity;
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
import com.privafen.app.profile.ProfileApplicantActivity;

import app.address.DefaultAreaTask;
import app.area.AreaAdapter;
import app.area2.FetchAreaListTask;
import base.BaseActivity;
import app.chat2.BlockListManager;
import app.task.TaskCallback;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.category.CategoryListTask;
import app.config.AppConfig;
import listing.DistanceItem;
import listing.ItemList;
import listing.ListItem;
import app.model.CurrentUser;
import app.model.User;
import app.task.FilterLoadTask;
import app.task.SetFilterTask;
import app.task.UserListTask;
import app.ui.list.UserListAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ApplicantActivity extends BaseActivity {
    private final int defaultPage = 1;

    /**
     * Kept as a field so the anonymous listeners and task callbacks below can pass the activity as
     * a Context.
     */
    private Context activity = this;

    private CurrentUser currentUser = CurrentUser.getInstance();

    private TextView titleView;

    private Button profileButton;

    private Button areaButton;

    private HorizontalScrollView categoryScrollView;

    private LinearLayout categoryContainer;

    /**
     * After keepFirstSelection, this holds at most one entry, and element 0 may be a DistanceItem
     * instead of a regular area. FilterLoadTask can replace the whole list.
     */
    public ItemList areaArrayList = new ItemList();

    public CategoryList categoryArrayList = new CategoryList();

    private ListView listView;

    private TextView headerText;

    private Button footerButton;

    private UserListAdapter userAdapter;

    /**
     * Picks "applicantGosu" instead of "applicant" as the filter key and preference prefix, and is
     * passed to UserListTask.
     */
    private boolean gosuMode = false;

    /**
     * Built on the first showAreaDialog call, then reused, so the area list is fetched only once
     * per activity.
     */
    private AlertDialog areaDialog;

    /**
     * Also the only values accepted when restoring a saved distance. They are inserted one by one
     * at index 1, so the dialog lists them reversed: 3km, 5km, 10km, 20km.
     */
    private String[] distanceOptions = {"20km", "10km", "5km", "3km"};


    /**
     * The header text doubles as the empty message. Rows get 4dp of top and bottom padding only
     * when there are rows.
     */
    private void updateEmptyState() {
        if (userAdapter.getCount() == 0) {
            headerText.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, 0);
        } else {
            headerText.setVisibility(View.GONE);
            listView.setPadding(0, AppUtils.dp(activity, 4), 0, AppUtils.dp(activity, 4));
        }
    }

    /**
     * Shows the profile button only when the current user's type is "applicant". It labels the
     * area button with the selected area, or the fallback text when none is selected, and redraws
     * the category tabs. It then persists the distance locally and sends the filter to the server.
     */
    private void saveAndRefresh() {
        if (currentUser.type.equals("applicant")) {
            profileButton.setVisibility(View.VISIBLE);
        } else {
            profileButton.setVisibility(View.GONE);
        }

        areaButton.setText(areaArrayList.size() > 0 ? areaArrayList.get(0).getSimpleListSummary() : "지역");

        ensureCategories();

        // For example, in gosu mode a "5km" DistanceItem is stored under
        // "applicantGosuAreaDistance". Any other selection removes that key, so an old distance is
        // not restored over a chosen area.
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
        if (areaArrayList.size() > 0 && areaArrayList.get(0) instanceof DistanceItem) {
            editor.putString((gosuMode ? "applicantGosu" : "applicant") + "AreaDistance", ((DistanceItem) areaArrayList.get(0)).distance);
        } else {
            editor.remove((gosuMode ? "applicantGosu" : "applicant") + "AreaDistance");
        }
        // commit writes synchronously, so the preference is stored before the server request
        // starts.
        editor.commit();

        new SetFilterTask(activity, gosuMode ? "applicantGosu" : "applicant", areaArrayList, categoryArrayList, null)
                .execute();
    }
    private View createCategoryTab(final Category category, boolean isSelected) {
        // The layout variant alone marks the selected tab. Tapping the name selects that category.
        View view = View.inflate(activity, isSelected ? R.layout.item_category_tab_small_on : R.layout.item_category_tab_small, null);

        TextView nameView = view.findViewById(R.id.name_tv);
        nameView.setText(category.listName);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(category);
            }
        });
        return view;
    }
    /**
     * With isRefresh, the list restarts from the first page. Without it, the next page is appended
     * to the current adapter's list.
     */
    private void loadUserList(boolean isRefresh) {
        if (isRefresh) {
            // Each refresh gets its own adapter and empty list, so an earlier request cannot fill
            // it, and the paging cursor below is null: a refresh asks for the first page.
            userAdapter = new UserListAdapter(activity, UserListAdapter.VIEW_TYPE_APPLICANT, null);
            listView.setAdapter(userAdapter);
        }
        // Captures the adapter this request belongs to. If a refresh swaps in a new adapter before
        // the task finishes, the callback drops the stale result.
        final UserListAdapter requestAdapter = userAdapter;

        String orderby = AppConfig.USER_LIST_ORDER;
        String updateDate = null;
        String loginDate = null;

        // The last loaded row's updateDate and loginDate form the paging cursor. An empty list
        // leaves both null, which requests the first page.
        if (userAdapter.getUserArrayList().size() > 0) {
            updateDate = userAdapter.getUserArrayList().get(userAdapter.getUserArrayList().size() - 1).userInfo.updateDate;
            loginDate = userAdapter.getUserArrayList().get(userAdapter.getUserArrayList().size() - 1).userInfo.loginDate;
        }

        // This screen never filters by sponsor, premium flags or keyword.
        boolean isSponsor = false;
        boolean isPremium = false;
        boolean isPremiumApplicant = false;
        boolean isPremiumRecruiter = false;
        String keyword = null;

        String distance = null;
        // A distance is sent only when the selected area is a DistanceItem.
        if (areaArrayList != null && areaArrayList.size() > 0 && areaArrayList.get(0) instanceof DistanceItem) {
            distance = ((DistanceItem) areaArrayList.get(0)).distance;
        }

        // The adapter's own user list is handed to the task, and the callback below works on that
        // same list.
        new UserListTask(activity, "applicant", areaArrayList, categoryArrayList, gosuMode, orderby, updateDate, loginDate, isSponsor, isPremium, isPremiumApplicant, isPremiumRecruiter, keyword, distance, userAdapter.getUserArrayList(), new TaskCallback<UserListTask>() {
            @Override
            public void onTaskFinished(UserListTask task) {
                if (requestAdapter != userAdapter) {
                    return;
                }
                if (task.isSuccess()) {
                    ArrayList<String> blockedIds = BlockListManager.getInstance(activity).getBlockList();
                    // Blocked users are removed after every successful load, so they never appear
                    // in any page.
                    userAdapter.getUserArrayList().removeUsers(blockedIds);
                    userAdapter.notifyDataSetChanged();
                }

                // A page shorter than USER_LIST_CNT means the server has no more rows, so the
                // load-more footer hides.
                footerButton.setVisibility(task.getListCnt() >= AppConfig.USER_LIST_CNT ? View.VISIBLE : View.GONE);
                updateEmptyState();
            }
        }).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The viewed user comes back possibly edited. It is removed when visibleYN is no
            // longer "Y", and replaced in place otherwise.
            case UserListAdapter.REQUEST_CODE_VIEW: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getSerializableExtra("user") != null) {
                        User updatedUser = (User) data.getSerializableExtra("user");
                        int index = userAdapter.getUserArrayList().getIndexByUserid(updatedUser.userid);
                        // An index of -1 means the user is not among the loaded rows, so the list
                        // is left as is.
                        if (index != -1) {
                            if (!updatedUser.userInfo.visibleYN.equals("Y")) {
                                userAdapter.getUserArrayList().remove(index);
                            } else {
                                userAdapter.getUserArrayList().set(index, updatedUser);
                            }
                            userAdapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                    }
                }
                break;
            }
            case UserListAdapter.REQUEST_CODE_PROFILE_UPDATE:
            // Request code 1 is the one the profile button uses. After a successful profile edit,
            // the list reloads from the first page.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    loadUserList(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applicant);

        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        // Without the extra, gosuMode keeps its false default.
        if (intent.hasExtra("isGosu")) {
            gosuMode = intent.getBooleanExtra("isGosu", false);
        }

        titleView = findViewById(R.id.title_tv);
        profileButton = findViewById(R.id.profile_btn);
        areaButton = findViewById(R.id.area_btn);
        categoryScrollView = findViewById(R.id.category_hsv);
        categoryContainer = findViewById(R.id.category_container_ll);
        listView = findViewById(R.id.list_lv);

        if (gosuMode) {
            titleView.setText("고수");
            profileButton.setText("고수정보 수정");
        } else {
            titleView.setText("구직");
            profileButton.setText("구직정보 수정");
        }

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileApplicantActivity.class);
                if (gosuMode) {
                    intent.putExtra("gosuYN", "Y");
                }
                startActivityForResult(intent, 1);
            }
        });

        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaDialog();
            }
        });

        // A first adapter exists before the filter loads, so paging and result handling never see
        // a null adapter.
        userAdapter = new UserListAdapter(activity, UserListAdapter.VIEW_TYPE_APPLICANT, null);

        View headerView = View.inflate(activity, R.layout.list_header, null);
        View footerView = View.inflate(activity, R.layout.list_footer, null);
        headerText = headerView.findViewById(R.id.header_tv);
        headerText.setText("해당 조건의 정보가 없습니다.\n지역 또는 분야를 변경하여 확인해주세요.");
        footerButton = footerView.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserList(false);
            }
        });

        // Header and footer are added before setAdapter, which ListView requires.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(userAdapter);

        // On failure the current, possibly empty, filter lists are kept, and the steps below still
        // run.
        new FilterLoadTask(activity, gosuMode ? "applicantGosu" : "applicant", areaArrayList, categoryArrayList, new TaskCallback<FilterLoadTask>() {
            @Override
            public void onTaskFinished(FilterLoadTask task) {
                if (task.isSuccess()) {
                    areaArrayList = task.getAreaArrayList();
                    categoryArrayList = task.getCategoryArrayList();
                }

                // SharedPreferences에서 저장된 distance 복원
                SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                String savedDistance = pref.getString((gosuMode ? "applicantGosu" : "applicant") + "AreaDistance", null);
                // A saved distance replaces whatever area the server returned, but only when it is
                // one of distanceOptions.
                if (savedDistance != null && Arrays.asList(distanceOptions).contains(savedDistance)) {
                    areaArrayList.clear();
                    areaArrayList.add(new DistanceItem(savedDistance));
                }

                // With no area at all, a default area is requested from the user's latitude and
                // longitude. Both branches end with the same trim, save and refresh calls.
                if (areaArrayList.size() == 0) {
                    new DefaultAreaTask(activity, CurrentUser.getInstance().userInfo.latitude, CurrentUser.getInstance().userInfo.longitude, new TaskCallback<DefaultAreaTask>() {
                        @Override
                        public void onTaskFinished(DefaultAreaTask task) {
                            if (task.isSuccess()) {
                                areaArrayList.add(task.getArea());
                            }
                            keepFirstSelection();
                            saveAndRefresh();
                            loadUserList(true);
                        }
                    }).execute();
                } else {
                    keepFirstSelection();
                    saveAndRefresh();
                    loadUserList(true);
                }
            }
        }).execute();
    }

    /**
     * Later calls only reshow the cached dialog. The first call builds it over the shared
     * AppConfig.areaArrayList, then fetches the area list and adds the distance entries.
     */
    private void showAreaDialog() {
        if (areaDialog != null) {
            areaDialog.show();
            return;
        }

        View dialogView = View.inflate(activity, R.layout.popup_area, null);
        final ListView areaList = dialogView.findViewById(R.id.area_lv);
        final AreaAdapter areaAdapter = new AreaAdapter(activity, AppConfig.areaArrayList);
        areaList.setAdapter(areaAdapter);

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Rows that are not ListItem are ignored.
                if (item != null && item instanceof ListItem) {
                    ListItem area = (ListItem) item;
                    selectArea(area);

                    // The list is scrolled back to the top before dismissing, so the reused dialog
                    // reopens at the first entry.
                    if (areaDialog != null && areaDialog.isShowing()) {
                        areaList.smoothScrollToPosition(0);
                        areaList.setSelection(0);
                        areaDialog.dismiss();
                    }
                }
            }
        });

        areaDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        areaDialog.show();

        new FetchAreaListTask(activity, 0, -1, false, null, areaAdapter.getAreaArrayList(), new TaskCallback<FetchAreaListTask>() {
            @Override
            public void onTaskFinished(FetchAreaListTask task) {
                if (task.isSuccess()) {
                    for (String distance : distanceOptions) {
                        areaAdapter.getAreaArrayList().add(1, new DistanceItem(distance));
                    }
                    // The merged list, distance entries included, is stored globally for later
                    // screens.
                    AppConfig.areaArrayList = areaAdapter.getAreaArrayList();
                    areaAdapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    /**
     * Keeps only element 0 of each filter list. For example, three areas become just the first. An
     * empty list takes the first global entry, if there is one, and otherwise stays empty.
     */
    private void keepFirstSelection() {
        if (areaArrayList.size() > 0) {
            areaArrayList.subList(1, areaArrayList.size()).clear();
        } else {
            if (AppConfig.areaArrayList != null && AppConfig.areaArrayList.size() > 0) {
                areaArrayList.add(AppConfig.areaArrayList.get(0));
            }
        }

        if (categoryArrayList.size() > 0) {
            categoryArrayList.subList(1, categoryArrayList.size()).clear();
        } else {
            if (AppConfig.categoryArrayList != null && AppConfig.categoryArrayList.size() > 0) {
                categoryArrayList.add(AppConfig.categoryArrayList.get(0));
            }
        }
    }

    private void selectArea(ListItem area) {
        if (area == null) {
            return;
        }

        // Tapping the area that is already selected does nothing, so no extra save or reload
        // happens.
        if (areaArrayList != null && areaArrayList.size() > 0 && areaArrayList.get(0).equals(area)) {
            return;
        }

        areaArrayList.clear();
        areaArrayList.add(area);

        saveAndRefresh();
        loadUserList(true);
    }

    /**
     * Unlike selectArea, there is no same-item check, so tapping the selected category still saves
     * and reloads.
     */
    private void selectCategory(Category category) {
        categoryArrayList.clear();
        categoryArrayList.add(category);

        saveAndRefresh();
        loadUserList(true);
    }

    /**
     * Rebuilds every tab from the global category list and marks the one whose idx matches the
     * selected category.
     */
    private void renderCategoryTabs() {
        categoryContainer.removeAllViews();
        if (AppConfig.categoryArrayList == null)
            return;

        int selectedIndex = -1;
        for (Category category : AppConfig.categoryArrayList) {
            boolean isOn = false;
            if (categoryArrayList != null && categoryArrayList.size() > 0 && categoryArrayList.get(0).idx == category.idx) {
                isOn = true;
            }

            View view = createCategoryTab(category, isOn);
            categoryContainer.addView(view);

            if (isOn) {
                // The child index of the selected tab is recorded for the centering step below.
                selectedIndex = categoryContainer.getChildCount() - 1;
            }
        }

        if (selectedIndex != -1) {
            final int targetIndex = selectedIndex;
            // Center the selected tab once the layout has measured the tabs
            categoryScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Sums widths up to the middle of the target tab. For example, tabs 100, 120
                    // and 80 wide with target 2 give 260; in a 200-wide view it scrolls to 160. A
                    // negative result for an early tab is clamped by the scroll view.
                    int totalWidth = 0;
                    for (int i = 0; i <= targetIndex; i++) {
                        if (i == targetIndex) {
                            totalWidth += categoryContainer.getChildAt(i).getWidth() / 2;
                        } else {
                            totalWidth += categoryContainer.getChildAt(i).getWidth();
                        }
                    }
                    int centerPosition = totalWidth - (categoryScrollView.getWidth() / 2);
                    categoryScrollView.scrollTo(centerPosition, 0);
                }
            });
        }
    }

    private void ensureCategories() {
        // Categories are fetched only when the global list is null or empty. Tabs are rendered on
        // both paths, even after a failed fetch.
        if (AppConfig.categoryArrayList == null || AppConfig.categoryArrayList.size() == 0) {
            new CategoryListTask(activity, 0, -1, false, null, AppConfig.categoryArrayList, new TaskCallback<CategoryListTask>() {
                @Override
                public void onTaskFinished(CategoryListTask task) {
                    if (task.isSuccess()) {
                        AppConfig.categoryArrayList = task.getCategoryArrayList();
                    }
                    renderCategoryTabs();
                }
            }).execute();
        } else {
            renderCategoryTabs();
        }
    }
}
