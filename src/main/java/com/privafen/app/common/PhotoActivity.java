/*
 * Shows one image from the "url" extra in a zoomable SubsamplingScaleImageView. onCreate sets the
 * layout, then readIntentUrl checks the URL, and initImageView makes sure Universal Image Loader
 * is set up, configures the view and starts the load. A loaded bitmap is handed to the zoomable
 * view; a failed load shows a toast and closes the activity.
 */
package com.privafen.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.privafen.app.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import app.util.AppUtils;

public class PhotoActivity extends Activity {
	private final Context context = this;

	private String imageUrl;

	private SubsamplingScaleImageView imageView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached on disk but not in memory, and NONE_SAFE keeps the image at full size
	 * unless it is too large to decode.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE).resetViewBeforeLoading(false).delayBeforeLoading(0).cacheInMemory(false).cacheOnDisk(true).build();

	private void readIntentUrl() {
		Intent intent = getIntent();

		if (intent.hasExtra("url")) {
			this.imageUrl = intent.getExtras().getString("url");
		}

		// With no URL the activity shows a toast and closes before any view is configured.
		if (this.imageUrl == null) {
			Toast.makeText(context, "이미지 정보를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initImageView();
	}

	private void initImageView() {
		// The shared loader is set up only if it was not set up earlier.
		if (!this.imageLoader.isInited())
			AppUtils.initAUIL(this.context);

		adjustImageView();
		loadImage();
	}

	private void adjustImageView() {
		this.imageView = (SubsamplingScaleImageView) findViewById(R.id.photoSSIV);

		// Both limits are given as screen DPI; 80 sets how far the user can zoom in and how far a
		// double tap zooms.
		this.imageView.setMinimumDpi(80);
		this.imageView.setDoubleTapZoomDpi(80);
	}

	private void loadImage() {
		// No target view is passed, so the bitmap only reaches onLoadingComplete, which hands it
		// to the zoomable view.
		this.imageLoader.loadImage(this.imageUrl, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);

				// The failure reason is added to the message, and the activity closes.
				Toast.makeText(context, "이미지를 불러오는 중 오류가 발생하였슶니다. (" + failReason + ")", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				imageView.setImage(ImageSource.bitmap(loadedImage));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_photo);

		readIntentUrl();
	}
}
