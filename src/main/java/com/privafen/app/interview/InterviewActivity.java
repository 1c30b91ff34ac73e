/*
 * Lists users in an interview workflow on the opposite side of the signed-in user: companies for
 * an applicant, applicants otherwise. Three tab buttons filter the list by status (default,
 * confirm, skip) and show per-status counts. Choosing a tab restyles the buttons and reloads from
 * the first page, and a footer button loads further pages. A per-row popup menu moves a user to
 * another status, after which counts and the list reload. Results from profile screens update or
 * remove single rows without a reload.
 */
package com.privafen.app.interview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import base.BaseActivity;
import app.task.TaskCallback;
import app.config.AppConfig;
import app.model.CurrentUser;
import app.model.User;
import app.task.InterviewCountTask;
import app.task.InterviewStatusTask;
import app.task.UserListTask;
import app.ui.list.UserListAdapter;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class InterviewActivity extends BaseActivity {
    private final Context context = this;

    private TextView titleView;
    private ListView listView;
    private TextView headerView;
    private Button footerButton;
    private UserListAdapter adapter;
    /**
     * Raw map from each tab Button to its status command. Iteration order is unspecified, so the
     * code always matches entries by command, never by position.
     */
    private HashMap tabButtons;
    private User selectedUser;
    private final CurrentUser session = CurrentUser.getInstance();

    /**
     * The current status filter. It is sent to UserListTask, drives tab styling and picks which
     * popup items show.
     */
    private String tabType = "default";

    private void selectTab(String command){

        // tabType must be set first, because updateTabStyles and loadUsers both read it.
        tabType = command;

        updateTabStyles();

        loadUsers(true);
    }

    private void loadUsers(boolean init){
        if(init) {
            // A new adapter and empty list leave both paging cursors null, so the request starts
            // from the first page, and an earlier request cannot fill it.
            adapter = new UserListAdapter(context, UserListAdapter.VIEW_TYPE_INTERVIEW,null);
            adapter.setOnMenuClickListener(menuClickListener);
            listView.setAdapter(adapter);
        }
        // Captured so the callback can tell whether a later tab change or reload replaced the
        // adapter; if so, the stale result is dropped.
        final UserListAdapter requestAdapter = adapter;

        String latestUpdateDate = null;
        String latestLoginDate = null;

        // Paging cursor: with 20 rows loaded, the 20th row's updateDate and loginDate are sent, so
        // the next page starts after it.
        if(adapter.getUserArrayList().size() > 0) {
            latestUpdateDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.updateDate;
            latestLoginDate = adapter.getUserArrayList().get(adapter.getUserArrayList().size() - 1).userInfo.loginDate;
        }

        String targetType = session.type.equals("applicant") ? "company" : "applicant";

        // The task receives the adapter's own list. The callback only refreshes the view when the
        // task reports success.
        AsyncTask task = new UserListTask(context, targetType, null, null, false, AppConfig.USER_LIST_ORDER, latestUpdateDate, latestLoginDate, false, true, false, false, tabType , null, adapter.getUserArrayList(), new TaskCallback<UserListTask>() {
            @Override
            public void onTaskFinished(UserListTask task) {
                if(requestAdapter != adapter)
                    return;

                if(task.isSuccess())
                    adapter.notifyDataSetChanged();

                // A full page suggests more rows may exist. If USER_LIST_CNT is 20, a page of 20
                // shows the footer and a page of 7 hides it.
                if(task.getListCnt() >= AppConfig.USER_LIST_CNT)
                    footerButton.setVisibility(View.VISIBLE);
                else
                    footerButton.setVisibility(View.GONE);

                updateEmptyState();
            }
        });
        task.execute();
    }

    private void initViews(){
        titleView = findViewById(R.id.title_tv);
        listView = findViewById(R.id.list_lv);

        // Placeholder adapter so the ListView has one while header and footer are attached.
        // selectTab below replaces it through loadUsers(true).
        adapter = new UserListAdapter(context, UserListAdapter.VIEW_TYPE_INTERVIEW,null);
        adapter.setOnMenuClickListener(menuClickListener);
        View header = View.inflate(context, R.layout.list_header,null);
        View footer = View.inflate(context, R.layout.list_footer,null);

        headerView = header.findViewById(R.id.header_tv);
        headerView.setText("지원자 목록이 존재하지 않습니다.\n지원자 또는 지원한 회사가 있는 경우 노출됩니다.");

        footerButton = footer.findViewById(R.id.footer_btn);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUsers(false);
            }
        });

        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);


        // Must be filled before selectTab, whose updateTabStyles iterates it to style the buttons
        // and attach click listeners.
        tabButtons = new HashMap();
        tabButtons.put((Button)findViewById(R.id.tab_default_btn),"default");
        tabButtons.put((Button)findViewById(R.id.tab_confirm_btn),"confirm");
        tabButtons.put((Button)findViewById(R.id.tab_skip_btn),"skip");

        updateTitle();
        loadTabCounts();
        selectTab("default");
    }

    UserListAdapter.OnMenuClickListener menuClickListener = new UserListAdapter.OnMenuClickListener() {
        @Override
        public void onClick(View v, User user) {
            showPopupMenu(v, user);
        }
    };

    private  void showPopupMenu(View view, User user){
        // selectedUser is kept for menuItemClickListener, which only receives the MenuItem.
        if(user == null) return;

        selectedUser = user;

        PopupMenu popupMenu = new PopupMenu(context,view);
        getMenuInflater().inflate(R.menu.menu_interview,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);
        popupMenu.show();

        // Hides the option for the current tab. On confirm: default and skip show, confirm hides.
        // On skip: default and confirm show, skip hides. On default: confirm and skip show,
        // default hides.
        if(tabType.equals("confirm"))
        {
            popupMenu.getMenu().findItem(R.id.menu_interview_default).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_interview_confirm).setVisible(false);
        }else if(tabType.equals("skip")){
            popupMenu.getMenu().findItem(R.id.menu_interview_default).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_interview_confirm).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_interview_skip).setVisible(false);
            // Returns early so the final line cannot make skip visible again on the skip tab.
            return;
        }else{
            popupMenu.getMenu().findItem(R.id.menu_interview_default).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_interview_confirm).setVisible(true);
        }
        popupMenu.getMenu().findItem(R.id.menu_interview_skip).setVisible(true);
    }


    PopupMenu.OnMenuItemClickListener menuItemClickListener  = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Both handled and unhandled items return false; the status change itself runs through
            // changeStatus.
            if(item.getItemId() == R.id.menu_interview_default)
                changeStatus(selectedUser,"default");
            else if(item.getItemId() == R.id.menu_interview_confirm)
                changeStatus(selectedUser,"confirm");
            else if(item.getItemId() == R.id.menu_interview_skip)
                changeStatus(selectedUser,"skip");
            else
                return false;

            return false;
        }
    };

    private void updateEmptyState(){
        // getCount is the adapter's row count, so the header message appears only when no users
        // are loaded. Padding of 4dp is added above and below the list only when rows exist.
        if(adapter.getCount() == 0) {
            headerView.setVisibility(View.VISIBLE);
            listView.setPadding(0,0,0,0);
        }else {
            headerView.setVisibility(View.GONE);
            int pp = AppUtils.dp(context, 4);
            listView.setPadding(0, pp, 0, pp);
        }
    }

    private void loadTabCounts(){
        AsyncTask task = new InterviewCountTask(context, new TaskCallback<InterviewCountTask>() {
            @Override
            public void onTaskFinished(InterviewCountTask task) {

                if(task.isSuccess()){

                    for(Object b : tabButtons.entrySet()){
                        Button button = (Button) ((Map.Entry) b).getKey();
                        String command = (String) ((Map.Entry) b).getValue();
                        // Each label is matched by its command string, so the map's iteration
                        // order does not matter.
                        if(command.equals("default"))
                            button.setText("신규지원자 " + task.getDefaultCnt());
                        else if(command.equals("confirm"))
                            button.setText("1차합격자 " + task.getConfirmCnt());
                        else if(command.equals("skip"))
                            button.setText("채용보류 " + task.getSkipCnt());
                    }
                }
            }
        });
        task.execute();
    }

    private void updateTabStyles(){

        for(Object b: tabButtons.entrySet()){
            Button button = (Button) ((Map.Entry<?, ?>) b).getKey();
            final String command = (String) ((Map.Entry<?, ?>) b).getValue();
            if(command.equals(tabType)){
                button.setTextColor(Color.parseColor("#000000"));
                button.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }else {
                button.setTextColor(Color.parseColor("#AAAAAA"));
                button.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // This runs on every tab change; the guard attaches each click listener only once, and
            // the listener captures that button's command.
            if(!button.hasOnClickListeners()) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(command);
                    }
                });
            }
        }

    }

    private void updateTitle(){
        if(session.type.equals("applicant"))
            titleView.setText("지원자: 내가 지원한 회사입니다.");
        else
            titleView.setText("지원자: 우리 회사에 지원한 인재입니다.");
    }

    private void changeStatus(User user, final String command){

        AsyncTask task = new InterviewStatusTask(context, user.userid, command, new TaskCallback<InterviewStatusTask>() {
            @Override
            public void onTaskFinished(InterviewStatusTask task) {

                // A status change moves the user to another tab, so counts reload and the list
                // restarts from the first page. On failure nothing changes.
                if(task.isSuccess()) {
                    Toast.makeText(context, "지원자 상태를 변경하였습니다.", Toast.LENGTH_SHORT).show();

                    loadTabCounts();

                    loadUsers(true);
                }
            }
        });

        task.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == UserListAdapter.REQUEST_CODE_PROFILE_UPDATE) {
            // A successful profile update reloads the whole list from the first page.
            if(resultCode == RESULT_OK)
                loadUsers(true);
        }
        else if(requestCode == UserListAdapter.REQUEST_CODE_VIEW) {
            if(resultCode == RESULT_OK && data.getSerializableExtra("user") != null) {
                User user = (User) data.getSerializableExtra("user");
                // Updates one row in place: a user no longer in the interview flow is removed, any
                // other is replaced with the returned copy. A user not in the list (index -1) is
                // ignored.
                int index = adapter.getUserArrayList().getIndexByUserid(user.userid);
                if(index != -1) {
                    if(!user.userInfo.isInterview)
                        adapter.getUserArrayList().remove(index);
                    else
                        adapter.getUserArrayList().set(index,user);

                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview);
        initViews();
    }
}
