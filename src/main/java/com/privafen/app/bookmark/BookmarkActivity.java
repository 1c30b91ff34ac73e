/*
 * Shows a paged list of the users the current session has bookmarked, fetched by UserListTask into
 * the adapter's own list. initViews reads the "type" and "isGosu" extras, falls back to the type
 * opposite the session's, wires the header and footer, and starts the first load. The footer
 * button loads more pages, and onActivityResult either reloads everything or patches one row. The
 * adapter's list is shared state: the task is given it to fill, and loadUsers reads its last
 * element as the paging cursor. updateEmptyView follows every change so the empty message and
 * padding match the row count.
 */
package com.privafen.app.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;

import app.ui.list.UserListAdapter;
import app.task.TaskCallback;
import app.config.AppConfig;
import app.model.CurrentUser;
import app.model.User;
import app.task.UserListTask;
import app.util.AppUtils;

public class BookmarkActivity extends Activity {

    /**
     * Holds the activity itself so anonymous listeners and tasks can use it without naming the
     * outer class.
     */
    private final Context context = this;

    private final CurrentUser session = CurrentUser.getInstance();

    private TextView titleView;
    private ListView listView;
    private TextView headerView;
    private Button footerButton;

    private UserListAdapter adapter;

    /**
     * Either "applicant" or "company" after initViews; it selects the title and is passed to the
     * task.
     */
    private String type;
    private boolean gosu = false;

    /**
     * With reset true the list is cleared first, so the cursor dates below stay null and loading
     * starts over; with false it continues after the rows already shown.
     */
    private void loadUsers(boolean reset) {
        if (reset) {
            adapter.getUserArrayList().clear();
            adapter.notifyDataSetChanged();
        }
        // Paging continues from the dates of the last loaded user
        String updateDate = null;
        String loginDate = null;
        // On an empty list both dates stay null, the same state a reset produces.
        if (adapter.getUserArrayList().size() > 0) {
            updateDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.updateDate;
            loginDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.loginDate;
        }
        // The adapter's own list is handed to the task, and the callback never adds rows itself;
        // it only calls notifyDataSetChanged.
        new UserListTask(context, type, null, null, gosu, AppConfig.USER_LIST_ORDER, updateDate, loginDate, true, false, false, false, null, null,
                adapter.getUserArrayList(), new TaskCallback<UserListTask>() {
                    @Override
                    public void onTaskFinished(UserListTask task) {
                        if (task.isSuccess()) {
                            adapter.notifyDataSetChanged();
                        }
                        // A full page means more rows may exist. If the fetch returns exactly
                        // AppConfig.USER_LIST_CNT rows the footer stays visible, and any smaller
                        // count hides it.
                        if (task.getListCnt() >= AppConfig.USER_LIST_CNT) {
                            footerButton.setVisibility(View.VISIBLE);
                        } else {
                            footerButton.setVisibility(View.GONE);
                        }
                        // Runs on failure too, so the empty message reflects whatever rows the
                        // list still holds.
                        updateEmptyView();
                    }
                }).execute();
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent.hasExtra("isGosu")) {
            gosu = intent.getBooleanExtra("isGosu", false);
        }

        // An applicant session lists companies, and any other session type lists applicants.
        if (type == null) {
            type = session.type.equals("applicant") ? "company" : "applicant";
        }

        titleView = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.list_lv);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new UserListAdapter(context, UserListAdapter.VIEW_TYPE_BOOKMARK, null);

        View headerContentView = View.inflate(context, R.layout.list_header, null);
        View footerContentView = View.inflate(context, R.layout.list_footer, null);

        headerView = (TextView) headerContentView.findViewById(R.id.header_tv);
        headerView.setText("찜목록이 존재하지 않습니다.\n찜하기 버튼을 눌러 관심있는 항목을 등록하세요.");

        footerButton = (Button) footerContentView.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUsers(false);
            }
        });

        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerContentView);
        listView.addFooterView(footerContentView);
        listView.setAdapter(adapter);

        // Needs type resolved above. A type other than the two handled values leaves the title
        // unchanged.
        updateTitle();

        loadUsers(true);
    }

    private void updateEmptyView() {
        // Counts only the adapter's rows, not the header and footer views attached to the
        // ListView.
        if (adapter.getCount() == 0) {
            headerView.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, 0);
        } else {
            headerView.setVisibility(View.GONE);
            listView.setPadding(0, AppUtils.dp(context, 4), 0, AppUtils.dp(context, 4));
        }
    }

    private void updateTitle() {
        if (type.equals("applicant")) {
            if (gosu) {
                titleView.setText("찜목록: 내가 찜한 고수입니다.");
            } else {
                titleView.setText("찜목록: 내가 찜한 인재입니다.");
            }
        } else if (type.equals("company")) {
            titleView.setText("찜목록: 내가 찜한 회사입니다.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_PROFILE_UPDATE reloads the whole list from the first page. REQUEST_CODE_VIEW
        // updates a single row in place.
        if (requestCode == UserListAdapter.REQUEST_CODE_PROFILE_UPDATE) {
            if (resultCode == RESULT_OK) {
                loadUsers(true);
            }
        } else if (requestCode == UserListAdapter.REQUEST_CODE_VIEW) {
            if (resultCode == RESULT_OK && data.getSerializableExtra("user") != null) {
                // A returned user replaces its entry, or is removed once hidden or no longer bookmarked
                User user = (User) data.getSerializableExtra("user");
                // -1 means the user is not in the loaded pages, and then nothing changes.
                int index = adapter.getUserArrayList().getIndexByUserid(user.userid);
                if (index != -1) {
                    // A row stays only while the user is visible ("Y") and still bookmarked. For
                    // example, a user un-bookmarked on the profile screen disappears from this
                    // list.
                    if (user.userInfo.visibleYN.equals("Y") && user.isBookmark) {
                        adapter.getUserArrayList().set(index, user);
                    } else {
                        adapter.getUserArrayList().remove(index);
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views by id.
        setContentView(R.layout.activity_bookmark);
        initViews();
    }
}
