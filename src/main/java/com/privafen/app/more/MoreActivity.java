/*
 * Shows a fixed list of titles and opens the matching screen when a row is tapped. The row
 * position indexes both TITLES and TARGETS, so the two arrays must keep the same length and order.
 * The bounds check only drops positions past the end of TARGETS: a title with no target does
 * nothing, and a target with no title cannot be reached.
 */
package com.privafen.app.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.bookmark.BookmarkActivity;
import com.privafen.app.certification.MobileCertificationActivity;
import com.privafen.app.work.WorkActivity;

import base.BaseActivity;

/**
 * The "more" tab of MainActivity (extra type = "more"): a list of the screens that have no other
 * entry point in the app.
 */
public class MoreActivity extends BaseActivity {

    private final Context context = this;

    /** Row titles, in the same order as TARGETS. */
    private static final String[] TITLES = {
            "찜목록",
            "일당",
            "휴대폰 본인인증",
            "설정",
            "도토리 충전",
    };

    /**
     * The activity started for each row; entry i pairs with TITLES[i].
     */
    private static final Class<?>[] TARGETS = {
            BookmarkActivity.class,
            WorkActivity.class,
            MobileCertificationActivity.class,
            SettingActivity.class,
            ChargeActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("더보기");

        ListView listView = (ListView) findViewById(R.id.list_lv);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < TARGETS.length) {
                    // The target screen is started with no extras.
                    startActivity(new Intent(context, TARGETS[position]));
                }
            }
        });
    }
}
