/*
 * Reads a serialized PhotoSource from the intent, copies its non-empty photo URLs into photoUrls
 * and shows each one as an image row loaded through the shared ImageLoader. Tapping a row opens
 * that URL in PhotoActivity. The "showing" index is mapped onto the filtered list so the list
 * opens scrolled to the chosen photo, or to the nearest kept photo before it. With no usable URL
 * the screen shows a toast and closes. The adapter and the click listener both read photoUrls,
 * which only onCreate fills.
 */
package com.privafen.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privafen.app.R;

import java.util.ArrayList;

import app.photo.PhotoSource;
import app.util.AppUtils;

/**
 * Shows every photo of the PhotoSource in the extra "photoList" as a scrolling list, starting at
 * the photo whose index is in "showing". Tapping a photo opens it full screen in PhotoActivity
 * ("url").
 */
public class PhotoListActivity extends Activity {

    private final Context context = this;

    /**
     * Process-wide loader; it has to be initialized before displayImage, which onCreate checks
     * with isInited.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * resetViewBeforeLoading blanks a recycled row first so it does not show the previous photo
     * while the new one loads; images are cached in memory and on disk.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /** The source's photo URLs, in order, without the indexes that gave no URL. */
    private final ArrayList<String> photoUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_list);

        Intent intent = getIntent();
        // Stays null when the extra is absent, which leaves photoUrls empty and closes the screen.
        PhotoSource photoSource = null;
        if (intent.hasExtra("photoList")) {
            photoSource = (PhotoSource) intent.getSerializableExtra("photoList");
        }
        int showing = intent.getIntExtra("showing", 0);

        // The position in photoUrls of the photo that was tapped.
        int selection = 0;
        if (photoSource != null) {
            for (int i = 0; i < photoSource.getPhotoSize(); i++) {
                String url = photoSource.getPhotoUri(i);
                if (url == null || url.length() == 0) {
                    continue;
                }
                // Keeps the filtered position of the last kept URL at or before showing. Example:
                // URLs at indexes 0 and 2, index 1 empty, showing = 1 gives selection 0; showing =
                // 2 gives 1; a showing past the end gives the last row; a negative one stays 0.
                if (i <= showing) {
                    selection = photoUrls.size();
                }
                photoUrls.add(url);
            }
        }

        // Checked before the adapter is built, so getView never runs on an empty list.
        if (photoUrls.isEmpty()) {
            Toast.makeText(context, "사진 정보를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        TextView titleView = (TextView) findViewById(R.id.title_tv);
        // The count is taken after filtering, so skipped empty URLs are not counted.
        titleView.setText("사진 (" + photoUrls.size() + ")");
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.list_lv);
        listView.setAdapter(new PhotoAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent photoIntent = new Intent(context, PhotoActivity.class);
                // The position indexes photoUrls directly because the list has no header rows and
                // the adapter serves the same list.
                photoIntent.putExtra("url", photoUrls.get(position));
                startActivity(photoIntent);
            }
        });
        // Scrolls to the row computed in the loop above.
        listView.setSelection(selection);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return photoUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only ImageViews are ever created here, so any recycled view is already set up and
            // only needs its image replaced.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = AppUtils.dp(context, 4);
                imageView.setPadding(0, padding, 0, padding);
                // Keeps rows tall enough to tap while their image is still loading.
                imageView.setMinimumHeight(AppUtils.dp(context, 120));
            }

            // Loads asynchronously into the view with the options above, so rows appear at the
            // minimum height first.
            imageLoader.displayImage(photoUrls.get(position), imageView, displayOptions);
            return imageView;
        }
    }
}
