/*
 * Loads the image at a Uri with Universal Image Loader and saves it as a JPEG in the app cache
 * directory, rotated to its camera orientation. execute starts the asynchronous load.
 * onLoadingStarted shows a non-cancelable progress dialog. Each of the cancelled, failed and
 * complete callbacks dismisses that dialog and then calls the TaskCallback, after which isSuccess
 * and getFile report the outcome.
 */
package photo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import app.task.TaskCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.ImageUtils;
import hashing.HashStringGenerator;

public class ImageSaver {

	private final Context context;
	private final Uri uri;
	private final TaskCallback callback;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;
	private ProgressDialog progressDialog;
	private boolean success;
	/**
	 * Set as soon as saving begins, so getFile can return a file even when isSuccess is false
	 * after a failed write.
	 */
	private File savedFile;

	public ImageSaver(Context context, Uri uri, TaskCallback callback) {
		super();

		success = false;
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		this.context = context;
		this.uri = uri;
		this.callback = callback;
	}

	public void execute() {
		// The loader must be initialised before loadImage, and AppUtils.initAUIL does this on
		// first use.
		if (!ImageLoader.getInstance().isInited()) {
			AppUtils.initAUIL(context);
		}
		
		// Target size handed to the loader along with ImageScaleType.EXACTLY; the decoded bitmap
		// is sized with respect to 1200 by 1200.
		final int w = 1200;
		final int h = 1200;
		final ImageSize targetSize = new ImageSize(w, h);
		
		imageLoader.loadImage(uri.toString(), targetSize, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				
				// The dialog is created only in onLoadingStarted, so it may still be null here.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				
				if (callback != null) {
					callback.onTaskFinished(ImageSaver.this);
				}
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				try {
					// The file name comes from hashing the image URI, so saving the same URI again
					// replaces the same cache file rather than adding a new one.
					savedFile = new File(context.getCacheDir(), new HashStringGenerator().generate(imageUri));
					if (savedFile.exists())
						savedFile.delete();
					savedFile.createNewFile();
					
					// Rotate according to the photo's orientation before saving as JPEG
					Bitmap rotatedBitmap= ImageUtils.rotateBitmap(loadedImage,ImageUtils.getCameraPhotoOrientation(new File(FileUtil.getFilePathFromUri(context,Uri.parse(imageUri)))));
					// Compresses at quality 90. success is set only if compress reports true, and
					// any exception leaves it false.
					if(rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(savedFile))){
						success = true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if (callback != null) {
					callback.onTaskFinished(ImageSaver.this);
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri,View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if (callback != null) {
					callback.onTaskFinished(ImageSaver.this);
				}
			}


			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("사진을 불러오는 중 입니다..");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	
	public File getFile() {
		return savedFile;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
}
