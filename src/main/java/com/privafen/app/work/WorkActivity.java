/*
 * Shows a paged list of work postings filtered by selected areas, categories and, for company
 * users, optionally only their own posts. On creation it loads the saved "work" filter; if that
 * yields no area, it asks for a default area from the user's latitude and longitude, then shows
 * the filter summary and loads the first page. The area and category lists are static, handed to
 * AreaCategoryActivity as extras, and saved again through SetFilterTask each time the summary is
 * updated. Writing a post or editing the filter reloads from the first page, while a result from
 * the detail screen updates or removes that one item in place. Each load hands the adapter's own
 * list to ListWorkTask, and the callback only redraws the adapter, so the list contents come from
 * the task.
 */
package com.privafen.app.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.AreaCategoryActivity;

import app.address.DefaultAreaTask;
import app.category.model.CategoryList;
import app.config.AppConfig;
import app.model.CurrentUser;
import app.task.FilterLoadTask;
import app.task.SetFilterTask;
import app.util.AppUtils;
import app.work.WorkItem;
import app.work.WorkList;
import app.work.list.WorkListAdapter;
import app.work2.ListWorkTask;
import listing.ItemList;
import org.apache.commons.lang3.StringUtils;
import base.BaseActivity;
import app.task.TaskCallback;

import java.util.Collection;

public class WorkActivity extends BaseActivity {

    private final Context context = this;
    private TextView titleView;
    private Button myButton;
    private Button writeButton;
    private LinearLayout areaCategoryLayout;
    private TextView areaCategoryText;
    private ListView listView;
    private TextView headerText;
    private Button footerButton;
    private WorkListAdapter adapter;

    /**
     * Shared logged-in user; its type decides in updateSummary whether the My and Write buttons
     * are shown.
     */
    private final CurrentUser loginInfo = CurrentUser.getInstance();

    /**
     * Flipped by the My button and passed to ListWorkTask to restrict the list to the user's own
     * posts.
     */
    private boolean showMyOnly = false;
    /**
     * Static, so the selection is shared by every instance of this screen; FilterLoadTask results
     * replace the object, while filter edits refill it in place.
     */
    public static ItemList areaArrayList = new ItemList();
    public static CategoryList categoryArrayList = new CategoryList();

    private final int REQUEST_CODE_AREA = 2;
    private final int REQUEST_CODE_VIEW = 3;
    /**
     * Public, unlike the other request codes, so it is visible outside this class.
     */
    public static final int REQUEST_CODE_WRITE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful write falls through to the first-page reload at the end of the method.
        if (requestCode == REQUEST_CODE_WRITE) {
            if (resultCode != RESULT_OK) return;
        } else if (requestCode == REQUEST_CODE_AREA) {
            if (resultCode != RESULT_OK) return;
            // clear then addAll keeps the same static list object and replaces only its contents;
            // a missing extra leaves that list unchanged.
            if (data.hasExtra("areas")) {
                areaArrayList.clear();
                areaArrayList.addAll((Collection) data.getSerializableExtra("areas"));
            }

            if (data.hasExtra("categories")) {
                categoryArrayList.clear();
                categoryArrayList.addAll((Collection) data.getSerializableExtra("categories"));
            }

            // Saves the new filter and refreshes the summary before the reload below.
            updateSummary();

        } else {
            // Detail results are applied to the loaded pages and the method returns without a
            // reload, so paging and scroll position are kept.
            if (requestCode == REQUEST_CODE_VIEW && resultCode == RESULT_OK && data.hasExtra("work")) {
                final WorkItem item = (WorkItem) data.getSerializableExtra("work");
                final WorkList list = adapter.getWorkArrayList();
                // -1 means the item is not among the loaded pages, so nothing changes.
                final int index = list.getIndexByIdx(item.idx);
                if (index == -1) return;
                if (data.hasExtra("isDelete") && data.getBooleanExtra("isDelete", false)) {
                    list.remove(index);
                } else {
                    list.set(index, item);
                    list.updateInterview(item.user.userid, item.user.userInfo.isInterview);
                }
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
            return;
        }
        // Reached only by a successful write or filter edit.
        refreshList(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work);

        /* Init Layout */
        initViews();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.title_tv);
        myButton = (Button) findViewById(R.id.my_btn);
        writeButton = (Button) findViewById(R.id.write_btn);
        areaCategoryLayout = (LinearLayout) findViewById(R.id.area_category_ll);
        areaCategoryText = (TextView) findViewById(R.id.area_category_tv);
        listView = (ListView) findViewById(R.id.list_lv);

        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMyFilter();
            }
        });

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, WorkWriteActivity.class);
                startActivityForResult(intent, REQUEST_CODE_WRITE);
            }
        });

        areaCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, AreaCategoryActivity.class);
                intent.putExtra("areas", areaArrayList);
                intent.putExtra("categories", categoryArrayList);
                startActivityForResult(intent, REQUEST_CODE_AREA);
            }
        });

        // Placeholder adapter; refreshList(true) replaces it with a fresh one for each first page.
        adapter = new WorkListAdapter(context, null);

        View headerView = View.inflate(context, R.layout.list_header_2, null);
        View footerView = View.inflate(context, R.layout.list_footer, null);

        headerText = (TextView) headerView.findViewById(R.id.header_tv);
        headerText.setText("일당 메뉴는\n당일날 일당을 지급하는 알바를\n신속하게 구할 수 있는 메뉴입니다.\n\n당일 알바가 필요하신 분은\n일당에 구인공고를 올려보세요.");
        footerButton = (Button) footerView.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the next page into the current adapter instead of starting over.
                refreshList(false);
            }
        });

        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header and footer, so the item is taken from the parent;
                // those rows do not yield a WorkItem and are ignored.
                final Object selectedObject = parent.getItemAtPosition(position);
                if (selectedObject == null || !(selectedObject instanceof WorkItem))
                    return;

                final WorkItem item = (WorkItem) selectedObject;
                final Intent intent = new Intent(context, WorkViewActivity.class);
                intent.putExtra("idx", item.idx);
                startActivityForResult(intent, REQUEST_CODE_VIEW);
            }
        });

        // On failure the current static lists are kept as they are.
        new FilterLoadTask(context, "work", areaArrayList, categoryArrayList, new TaskCallback() {
            public void onTaskFinished(FilterLoadTask task) {
                if (task.isSuccess()) {
                    areaArrayList = task.getAreaArrayList();
                    categoryArrayList = task.getCategoryArrayList();
                }

                // With no saved area a default one is requested first; the summary and first page
                // are shown in both branches, even if the default area cannot be found.
                if (areaArrayList.size() == 0) {
                    new DefaultAreaTask(context, CurrentUser.getInstance().userInfo.latitude, CurrentUser.getInstance().userInfo.longitude, new TaskCallback() {
                        @Override
                        public void onTaskFinished(Object task) {
                            onTaskFinished((DefaultAreaTask) task);
                        }

                        public void onTaskFinished(DefaultAreaTask task) {
                            if (task.isSuccess()) {
                                areaArrayList.add(task.getArea());
                            }

                            updateSummary();
                            refreshList(true);
                        }
                    }).execute();
                } else {
                    updateSummary();
                    refreshList(true);
                }
            }

            @Override
            public void onTaskFinished(Object task) {
                // Routes the untyped callback to the typed overload above.
                onTaskFinished((FilterLoadTask) task);
            }
        }).execute();
    }

    private void toggleMyFilter() {
        // Each toggle swaps the title and button labels and reloads from the first page.
        showMyOnly = !showMyOnly;

        if (showMyOnly) {
            titleView.setText("My 일당");
            myButton.setText("전체 일당");
        } else {
            titleView.setText("일당");
            myButton.setText("My 일당");
        }

        refreshList(true);
    }

    private void refreshList(boolean isFirst) {
        if (isFirst) {
            // A first page gets its own adapter and list, so an earlier request cannot fill it.
            adapter = new WorkListAdapter(context, null);
            listView.setAdapter(adapter);
        }
        // Captured so the callback can tell whether a newer first-page load replaced the adapter
        // in the meantime.
        final WorkListAdapter requestAdapter = adapter;

        String updateDate = null;

        // An empty list leaves updateDate null so the task starts from the top; with 20 loaded
        // items the 20th item's updateDate marks where the next page begins.
        if (adapter.getWorkArrayList().size() > 0) {
            final WorkItem lastItem = adapter.getWorkArrayList().get(adapter.getWorkArrayList().size() - 1);
            updateDate = lastItem.updateDate;
        }

        new ListWorkTask(context, areaArrayList, categoryArrayList, showMyOnly, updateDate, adapter.getWorkArrayList(), new TaskCallback() {
            public void onTaskFinished(ListWorkTask task) {
                // A reply for a replaced adapter is dropped, so a stale request cannot touch the
                // footer or empty view.
                if (requestAdapter != adapter) {
                    return;
                }
                if (task.isSuccess()) {
                    adapter.notifyDataSetChanged();
                }

                // A page of at least USER_LIST_CNT items may have more after it, so the footer
                // offers another load; a shorter page hides it.
                if (task.getListCnt() >= AppConfig.USER_LIST_CNT) {
                    footerButton.setVisibility(View.VISIBLE);
                } else {
                    footerButton.setVisibility(View.GONE);
                }

                updateEmptyView();
            }

            @Override
            public void onTaskFinished(Object task) {
                onTaskFinished((ListWorkTask) task);
            }
        }).execute();
    }

    private void updateEmptyView() {
        // An empty list shows the header text with no padding; otherwise the text is hidden and 4
        // dp of padding is added above and below.
        if (adapter.getCount() == 0) {
            headerText.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, 0);
        } else {
            headerText.setVisibility(View.GONE);
            listView.setPadding(0, AppUtils.dp(context, 4), 0, AppUtils.dp(context, 4));
        }
    }

    private void updateSummary() {
        // Only users of type "company" can filter to their own posts or write new ones.
        if (loginInfo.type.equals("company")) {
            myButton.setVisibility(View.VISIBLE);
            writeButton.setVisibility(View.VISIBLE);
        } else {
            myButton.setVisibility(View.GONE);
            writeButton.setVisibility(View.GONE);
        }

        // With one area and no categories the text becomes that area's summary, " · ", then the
        // no-category text; with both lists empty it is blank.
        if (areaArrayList.size() > 0 || categoryArrayList.size() > 0) {
            final String areaSummary = areaArrayList.getSimpleListSummary(" · ");
            final String categorySummary = categoryArrayList.getListSummary(" · ");
            final String areaStr = (StringUtils.isEmpty(areaSummary) ? "지역 선택안함" : areaSummary);
            final String categoryStr = (StringUtils.isEmpty(categorySummary) ? "분야 선택안함" : categorySummary);
            areaCategoryText.setText(areaStr + " · " + categoryStr);
        } else {
            areaCategoryText.setText("");
        }

        // save the current filter
        new SetFilterTask(context, "work", areaArrayList, categoryArrayList, null).execute();
    }
}
