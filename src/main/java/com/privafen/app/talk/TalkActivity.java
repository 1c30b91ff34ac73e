/*
 * Shows a paged list of talk posts filtered by a talk type chosen from a row of tabs. Types come
 * from the global AppConfig cache or are fetched once with TalkTypeTask. The tab saved in
 * preferences, or else the first, is selected, which replaces the adapter and loads the first
 * page. The footer button loads later pages with the last talk's updateDate as cursor, and a busy
 * flag plus an adapter identity check keep overlapping requests from mixing. Results from the
 * write and view screens reload the list or patch a single talk.
 */
package com.privafen.app.talk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;

import app.talk.TalkListAdapter;
import app.talk3.TalkListTask;
import app.talk3.TalkTypeTask;
import base.BaseActivity;
import app.chat2.BlockListManager;
import app.config.AppConfig;
import app.talk2.Talk;
import app.talk2.TalkType;
import app.model.CurrentUser;
import app.task.TaskCallback;
import app.util.AppUtils;

import java.util.ArrayList;

public class TalkActivity extends BaseActivity {
    /**
     * Request codes for the write and view screens; onActivityResult tells the two results apart
     * by these.
     */
    public static final int REQUEST_CODE_WRITE = 1;
    public static final int REQUEST_CODE_VIEW = 2;

    private final Context context = this;
    private final CurrentUser session = CurrentUser.getInstance();

    private Button writeButton;
    private LinearLayout typeLayout;
    private ListView talkListView;

    /**
     * Replaced on every first load, so code reading the list must go through this field, not a
     * saved copy.
     */
    private TalkListAdapter talkAdapter;
    private TextView headerTextView;
    private Button footerButton;
    /**
     * Null until showTalkTypes picks a tab; loadTalks reads it without a check, so loading starts
     * only after a type is selected.
     */
    private TalkType selectedType;
    /**
     * True while a page request for the current adapter is pending; it blocks footer loads but not
     * first loads.
     */
    private boolean isLoading;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_WRITE: {
                if(resultCode == RESULT_OK) {
                    loadTalks(true);
                }
                break;
            }
            case REQUEST_CODE_VIEW: {
                if(resultCode == RESULT_OK) {
                    boolean isDelete = false;
                    if(data.hasExtra("isDelete")) {
                        isDelete = data.getBooleanExtra("isDelete", false);
                    }

                    boolean isRewrite = false;
                    if(data.hasExtra("isRewrite")) {
                        isRewrite = data.getBooleanExtra("isRewrite", false);
                    }

                    // A rewrite reloads from the first page. Otherwise the returned talk is
                    // matched by idx in the loaded list, and -1 means it is not among the loaded
                    // pages, so nothing changes. isDelete removes the row, otherwise the new copy
                    // replaces the old one in place, and the empty state is refreshed because a
                    // delete may empty the list.
                    if(isRewrite) {
                        loadTalks(true);
                    } else if(data.getSerializableExtra("talk") != null) {
                        Talk talk = (Talk) data.getSerializableExtra("talk");
                        int position = talkAdapter.getTalkArrayList().getIndexByIdx(talk.idx);
                        if(position != -1) {
                            if(isDelete) {
                                talkAdapter.getTalkArrayList().remove(position);
                            } else {
                                talkAdapter.getTalkArrayList().set(position, talk);
                            }

                            talkAdapter.notifyDataSetChanged();

                            updateEmptyState();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);

        initViews();
    }

    private void selectTalkType(TalkType type) {
        // The type is stored before loadTalks(true), which reads selectedType to build the new
        // adapter and request.
        selectedType = type;
        talkAdapter.setShowTalkType(type.isExtraType);
        loadTalks(true);

        SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Saved with commit so showTalkTypes can restore this tab on a later visit.
        preferences.edit().putString("LATEST_TALK_TYPE_ID", type.id).commit();

        // Every tab is restyled: the one whose tag equals the chosen type gets the on background
        // and black text, the rest get the default background and gray text.
        for(int i=0; i<typeLayout.getChildCount(); i++) {
            TextView textView = (TextView) typeLayout.getChildAt(i);
            String colorString;
            if(textView.getTag() != null && textView.getTag().equals(type)) {
                textView.setBackgroundResource(R.drawable.box_talk_type_on);
                colorString = "#000000";
            } else {
                textView.setBackgroundResource(R.drawable.box_talk_type_default);
                colorString = "#777777";
            }
            textView.setTextColor(Color.parseColor(colorString));
        }
    }

    private void loadTalks(boolean first) {
        // Footer loads are dropped while a request is pending; a first load always goes ahead.
        if(!first && isLoading) {
            return;
        }
        if(first) {
            // Each first load gets its own adapter and list, so an earlier request cannot fill it.
            talkAdapter = new TalkListAdapter(context, null);
            talkAdapter.setShowTalkType(selectedType.isExtraType);
            talkListView.setAdapter(talkAdapter);
        }
        isLoading = true;
        // Captured so the callback can tell whether its adapter is still the current one.
        final TalkListAdapter requestAdapter = talkAdapter;

        // The updateDate of the last loaded talk is the paging cursor, and null asks for the first
        // page. A first load starts with a new, empty list, so the cursor is always null.
        String lastUpdateDate = null;
        if(talkAdapter.getTalkArrayList().size() > 0) {
            lastUpdateDate = talkAdapter.getTalkArrayList().get(talkAdapter.getTalkArrayList().size()-1).updateDate;
        }
        // The task gets the adapter's own list and this callback adds no items, so new talks reach
        // the screen through that shared list.
        new TalkListTask(context, selectedType.id, lastUpdateDate, talkAdapter.getTalkArrayList(), new TaskCallback() {
            public void onTaskFinished(TalkListTask task) {
                // A newer first load has replaced the adapter, so this result is ignored and
                // isLoading is left to the newer request.
                if(requestAdapter != talkAdapter) {
                    return;
                }
                isLoading = false;
                if(task.isSuccess()) {
                    ArrayList<String> blockList = BlockListManager.getInstance(context).getBlockList();
                    // Talks whose users are on the block list are removed after each page,
                    // including ones loaded earlier.
                    talkAdapter.getTalkArrayList().removeUsers(blockList);
                    talkAdapter.notifyDataSetChanged();
                }

                // The footer follows hasMore even after a failed request.
                if(task.hasMore()) {
                    footerButton.setVisibility(View.VISIBLE);
                } else {
                    footerButton.setVisibility(View.GONE);
                }

                updateEmptyState();
            }

            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((TalkListTask) o);
            }
        }).execute();
    }

    private void initViews() {
        writeButton = findViewById(R.id.write_btn);
        typeLayout = findViewById(R.id.type_ll);
        talkListView = findViewById(R.id.list_lv);

        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TalkWriteActivity.class);
                // Extra types are not passed on, so the write screen gets a type only for a
                // regular tab.
                if(selectedType != null && !selectedType.isExtraType) {
                    intent.putExtra("talkType", selectedType.id);
                }
                startActivityForResult(intent, REQUEST_CODE_WRITE);
            }
        });

        // Lets the list have an adapter before talk types load; the first selectTalkType replaces
        // it.
        talkAdapter = new TalkListAdapter(context, null);

        View headerView = View.inflate(context, R.layout.list_header_2, null);
        View footerView = View.inflate(context, R.layout.list_footer, null);

        headerTextView = headerView.findViewById(R.id.header_tv);
        headerTextView.setText("구인, 구직자들의 소통을 위한 토크입니다.");

        footerButton = footerView.findViewById(R.id.footer_btn);

        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTalks(false);
            }
        });

        // Header and footer views are added before setAdapter, which older Android versions
        // require.
        talkListView.addHeaderView(headerView);
        talkListView.addFooterView(footerView);

        talkListView.setAdapter(talkAdapter);
        talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header row, so positions line up with the list.
                // Header and footer rows carry no Talk and are skipped by the instanceof check.
                Object object = parent.getItemAtPosition(position);
                if(object != null && object instanceof Talk) {
                    Talk talk = (Talk) object;

                    Intent intent = new Intent(context, TalkViewActivity.class);
                    intent.putExtra("idx", talk.idx);
                    startActivityForResult(intent, REQUEST_CODE_VIEW);
                }
            }
        });

        loadTalkTypes();
    }

    private void loadTalkTypes() {
        // The type list is cached in AppConfig, so only the first visit fetches it; the list
        // handed to the task is the cached value, which here is null.
        if(AppConfig.talkTypeArrayList == null) {
            new TalkTypeTask(context, AppConfig.talkTypeArrayList, new TaskCallback() {
                public void onTaskFinished(TalkTypeTask task) {
                    // A null or empty result leaves the tab row empty and no talks are loaded.
                    AppConfig.talkTypeArrayList = task.getTalkTypeArrayList();
                    showTalkTypes();
                }

                @Override
                public void onTaskFinished(Object o) {
                    onTaskFinished((TalkTypeTask) o);
                }
            }).execute();
        } else {
            showTalkTypes();
        }
    }

    private void updateEmptyState() {
        // getCount counts talks only, not header or footer rows, so the hint text shows exactly
        // when no talk is loaded; loaded talks get 4dp of vertical padding.
        if(talkAdapter.getCount() == 0) {
            headerTextView.setVisibility(View.VISIBLE);
            talkListView.setPadding(0, 0, 0, 0);
        } else {
            headerTextView.setVisibility(View.GONE);
            talkListView.setPadding(0, AppUtils.dp(context, 4), 0, AppUtils.dp(context, 4));
        }
    }

    private void showTalkTypes() {
        // Each call appends one tab per type; it runs once, from loadTalkTypes in initViews.
        if(AppConfig.talkTypeArrayList != null && AppConfig.talkTypeArrayList.size() != 0) {
            for(int i=0; i<AppConfig.talkTypeArrayList.size(); i++) {
                final TalkType type = AppConfig.talkTypeArrayList.get(i);
                TextView textView = new TextView(context);
                textView.setText(type.name);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                // The tag holds the type so selectTalkType can find this tab with equals.
                textView.setTag(type);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTalkType(type);
                    }
                });
                typeLayout.addView(textView);
            }

            SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            TalkType selectedType = AppConfig.talkTypeArrayList.get(0);
            // A saved id wins over the first type when it is still in the list; an id no longer
            // present falls back to index 0.
            String latestType = preferences.getString("LATEST_TALK_TYPE_ID", null);
            if(latestType != null) {
                TalkType talkType = AppConfig.talkTypeArrayList.getTalkTypeById(latestType);
                if(talkType != null) {
                    selectedType = talkType;
                }
            }
            selectTalkType(selectedType);
        }
    }
}
