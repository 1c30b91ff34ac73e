/*
 * Shows the message list in a ListView with a header row and three buttons: delete all, mark all
 * read, and a toggle between the adapter's "all" and "friend" types. A Handler loop reloads the
 * adapter while the screen is visible: onResume starts it with an immediate message, and onPause
 * cancels it by removing message 0. Both bulk actions ask for confirmation and call MessageHelper
 * on an AsyncTask worker thread. They then show the returned message in a Toast on the UI thread
 * and force an immediate reload if the loop is running. initViews needs the layout set by
 * setContentView first.
 */
package com.privafen.app.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import app.chat.ChatListAdapter;
import com.privafen.app.api.ApiResult;
import base.BaseActivity;
import app.chat2.MessageHelper;

/**
 * 쪽지 목록 화면
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and tasks below can reach the activity as a Context, where
     * this would mean the inner object.
     */
    private final Context context = this;

    private ListView chatListLv;
    private LinearLayout headerLayout;
    private TextView headerTv;
    private Button deleteAllBtn, confirmAllBtn;
    private Button friendToggleBtn;

    private ChatListAdapter adapter;
    private MessageHelper repository;


    // 목록을 주기적으로 새로고침 (어댑터 준비 전에는 짧은 간격으로 재시도)
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each delivery schedules the next one, so while the loop runs there is normally one
            // pending message 0; that pending message is what onPause removes and what
            // hasMessages(0) detects in the bulk actions.
            if(adapter != null){
                adapter.refresh();
                refreshHandler.sendEmptyMessageDelayed(0, 3000);
            }
            else{
                refreshHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    private void initViews(){
        deleteAllBtn = (Button) findViewById(R.id.deleteAllBtn);
        // Delete-all goes through a confirmation dialog; only the OK button starts the work, and
        // cancel just dismisses it.
        deleteAllBtn.setOnClickListener(new View.OnClickListener() {    // 전체삭제
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("전체삭제")
                        .setMessage("모든 쪽지를 삭제하시겠습니까?\n쪽지를 삭제하면 상대방에게도 삭제됩니다.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // runInBackground and showResult are plain helpers. doInBackground
                                // calls the first on the worker thread and onPostExecute calls the
                                // second on the UI thread, so the repository call stays off the UI
                                // thread while the Toast and Handler calls stay on it.
                                new AsyncTask<Void, Void, ApiResult>(){
                                    protected ApiResult runInBackground(Void... params) {
                                        return repository.deleteAll();
                                    }

                                    protected void showResult(ApiResult result) {
                                        Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                                        // Drop the pending refresh before posting an immediate
                                        // one. Otherwise two self-rescheduling chains would run
                                        // side by side and the list would reload twice per cycle.
                                        // With no pending refresh the screen is paused, so the
                                        // loop is left for onResume to start.
                                        if(refreshHandler.hasMessages(0)) {
                                            refreshHandler.removeMessages(0);
                                            refreshHandler.sendEmptyMessage(0);
                                        }
                                    }

                                    @Override
                                    protected ApiResult doInBackground(Void... params) {
                                        return runInBackground(params);
                                    }

                                    @Override
                                    protected void onPostExecute(ApiResult result) {
                                        showResult(result);
                                    }
                                }.execute(null, null, null);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
            }
        });

        confirmAllBtn = (Button) findViewById(R.id.confirmAllBtn);
        confirmAllBtn.setOnClickListener(new View.OnClickListener() {   // 전체읽음
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("전체읽음")
                        .setMessage("모든 쪽지를 읽음처리 하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Same task shape as delete-all, with confirmAll as the background
                                // call.
                                new AsyncTask<Void, Void, ApiResult>(){
                                    protected ApiResult runInBackground(Void... params) {
                                        return repository.confirmAll();
                                    }

                                    protected void showResult(ApiResult result) {
                                        Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                                        // Same guard as the delete path: only a running loop is
                                        // restarted, so a result arriving after onPause does not
                                        // wake a paused screen.
                                        if(refreshHandler.hasMessages(0)) {
                                            refreshHandler.removeMessages(0);
                                            refreshHandler.sendEmptyMessage(0);
                                        }
                                    }

                                    @Override
                                    protected ApiResult doInBackground(Void... params) {
                                        return runInBackground(params);
                                    }

                                    @Override
                                    protected void onPostExecute(ApiResult result) {
                                        showResult(result);
                                    }
                                }.execute(null, null, null);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();
            }
        });

        friendToggleBtn = (Button) findViewById(R.id.friendToggleBtn);
        friendToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the adapter exists.
                if(adapter!=null){
                    // Old rows are cleared and shown as empty first, so entries from the previous
                    // type are not displayed while the reload for the new type runs.
                    if(adapter.getMessageArrayList()!=null) {
                        adapter.getMessageArrayList().clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Any type other than "all" switches back to "all"; the button turns pink
                    // (#FF3E70) while "friend" is active and dark grey (#333333) otherwise.
                    if(adapter.getType().equals("all")) {
                        friendToggleBtn.setTextColor(Color.parseColor("#FF3E70"));
                        adapter.setType("friend");
                    }
                    else{
                        friendToggleBtn.setTextColor(Color.parseColor("#333333"));
                        adapter.setType("all");
                    }
                    // Reloads at once instead of waiting up to 3 seconds for the next timed
                    // refresh.
                    adapter.refresh();
                }
            }
        });

        chatListLv = (ListView) findViewById(R.id.chatListLv);
        // Inflated with no parent; it is added as a list header before setAdapter, which older
        // platform versions require.
        headerLayout = (LinearLayout) View.inflate(context, R.layout.list_header, null);
        headerTv = (TextView) headerLayout.findViewById(R.id.header_tv);
        chatListLv.addHeaderView(headerLayout);

        adapter = new ChatListAdapter(context);
        // The adapter gets the same TextView that is shown in the list header.
        adapter.setHeaderTV(headerTv);
        chatListLv.setAdapter(adapter);

        // Assigned last, but it is only read from click handlers, which cannot fire before
        // initViews returns.
        repository = MessageHelper.getInstance(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the refresh chain with an immediate reload; returning to the screen starts a
        // fresh chain because onPause left none pending.
        refreshHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending message ends the chain, since the loop reschedules itself only from
        // handleMessage; afterwards hasMessages(0) is false, which is how the bulk actions tell
        // that the screen is paused.
        refreshHandler.removeMessages(0);
    }

}
