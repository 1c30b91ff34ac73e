/*
 * Shows one work posting. The starting Intent carries either a serialized WorkItem under "work",
 * which is rendered at once, or an index under "idx", which is fetched through GetWorkTask first.
 * renderWork then fills the text views, photos, map marker and action buttons. The work field is
 * the shared state that every render step, click handler and finish() read, so it must be set
 * before fillWorkInfo runs. The owner gets a popup menu to edit the posting, after which it is
 * re-fetched, or to delete it; other users get message, apply or external contact actions. The map
 * view is dropped in onPause and rebuilt in onResume once the info has been shown.
 */
package com.privafen.app.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.common.PhotoActivity;
import com.privafen.app.common.PhotoListActivity;
import com.privafen.app.common.address.AddressViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.model.CurrentUser;
import app.task.TaskCallback;
import app.config.AppConfig;
import app.dialogs.SupportDialogs;
import app.pelrovia.InterviewDialogs;
import app.job.JobOffer;
import app.work.WorkItem;
import app.task.ExternalRequestTask;
import app.task.InterviewTask;
import app.util.AppUtils;
import app.work2.DeleteWorkTask;
import app.work2.GetWorkTask;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

public class WorkViewActivity extends Activity {
	// view value
	private TextView titleTv;

	private TextView updateDateTv;
	private ImageButton menuButton;

	private FrameLayout profilePhotoLayout;
	private ImageView profilePhotoView;
	private TextView profilePhotoConfirmTv;

	private TextView nameTv;
	private TextView distanceTv;

	private TextView categoryTv;
	private TextView areaTv;

	private TextView contentTv;

	private LinearLayout photoContainer;

	private TextView workDateTv;
	private TextView workHourTv;
	private TextView workCountTv;
	private TextView workPayTv;
	private TextView addressTv;
	private RelativeLayout mapContainer;
	private MapView mapView;

	private LinearLayout action1Layout;
	private ImageView action1Icon;
	private TextView action1Text;
	private LinearLayout action2Layout;
	private ImageView action2Icon;
	private TextView action2Text;

	// value
	private final int defaultMode = 1;
	/**
	 * Alias of this, so that the anonymous listeners below can pass the activity where a Context
	 * is needed.
	 */
	private final Context context = this;
	/**
	 * Null until the Intent or a successful fetch supplies it. A later successful fetch replaces
	 * it, and finish() returns whatever it holds then.
	 */
	private WorkItem work;
	/**
	 * Becomes true only after a successful DeleteWorkTask, and is returned to the caller as
	 * "isDelete" in finish().
	 */
	private boolean deleted = false;
	private final CurrentUser loginUser = CurrentUser.getInstance();
	/**
	 * Set at the end of fillWorkInfo. onResume also runs right after onCreate, before an index
	 * fetch may have finished, so this flag stops setupMap from running while work is still null.
	 */
	private boolean infoShown = false;

	// initial instance
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cached in memory only and downsampled by powers of two. The view is not reset before
	 * loading, so a reused ImageView keeps its old bitmap until the new one arrives.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.resetViewBeforeLoading(false).delayBeforeLoading(0)
			.cacheInMemory(true).cacheOnDisk(false).build();

	/**
	 * Runs ExternalRequestTask for the poster's user id. The callback does not look at the task's
	 * result; it casts the poster's userInfo to JobOffer and calls externalRequest.
	 */
	private void loadExternalUserInfo() {
		(new ExternalRequestTask(context, work.user.userid,
				new TaskCallback<ExternalRequestTask>() {
					@Override
					public void onTaskFinished(ExternalRequestTask task) {
						((JobOffer) work.user.userInfo)
								.externalRequest(context);
					}
				})).execute();
	}

	/**
	 * Fetches the posting by index in the background and renders it in the callback.
	 */
	private void loadWork(int idx) {
		(new GetWorkTask(context, idx, new TaskCallback<GetWorkTask>() {
			@Override
			public void onTaskFinished(GetWorkTask task) {
				if (task.isSuccess()) {
					work = task.getWork();
				}

				// Runs whether or not the fetch succeeded. On a first load that fails, work is
				// still null, so renderWork shows the error toast and closes the screen. On a
				// reload that fails, the previous work is kept and drawn again.
				renderWork();
			}
		})).execute();
	}

	/**
	 * Looks up every view, wires the title and menu clicks, then starts rendering from the Intent.
	 * A "work" extra takes priority over "idx"; if neither is present, nothing is rendered.
	 */
	private void bindViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		updateDateTv = (TextView) findViewById(R.id.update_date_tv);
		menuButton = (ImageButton) findViewById(R.id.menu_ib);

		profilePhotoLayout = (FrameLayout) findViewById(R.id.profile_photo_fl);

		profilePhotoView = (ImageView) findViewById(R.id.profile_photo_iv);
		profilePhotoConfirmTv = (TextView) findViewById(R.id.profile_photo_confirm_tv);

		nameTv = (TextView) findViewById(R.id.name_tv);

		distanceTv = (TextView) findViewById(R.id.distance_tv);
		categoryTv = (TextView) findViewById(R.id.category_tv);
		areaTv = (TextView) findViewById(R.id.area_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);

		photoContainer = (LinearLayout) findViewById(R.id.photo_container_ll);

		workDateTv = (TextView) findViewById(R.id.work_date_tv);
		workHourTv = (TextView) findViewById(R.id.work_hour_tv);
		workCountTv = (TextView) findViewById(R.id.work_count_tv);
		workPayTv = (TextView) findViewById(R.id.work_pay_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);

		mapContainer = (RelativeLayout) findViewById(R.id.map_container_rl);

		action1Layout = (LinearLayout) findViewById(R.id.action_1_ll);
		action1Icon = (ImageView) findViewById(R.id.action_1_iv);
		action1Text = (TextView) findViewById(R.id.action_1_tv);
		action2Layout = (LinearLayout) findViewById(R.id.action_2_ll);
		action2Icon = (ImageView) findViewById(R.id.action_2_iv);
		action2Text = (TextView) findViewById(R.id.action_2_tv);

		// event
		titleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the title acts as back. It goes through the overridden finish(), so the
				// caller still receives the result extras.
				finish();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showMenu(arg0);
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("work")) {
			work = (WorkItem) intent.getSerializableExtra("work");
			renderWork();
		} else if (intent.hasExtra("idx")) {
			int idx = intent.getIntExtra("idx", -1);
			loadWork(idx);
		}

	}

	private void setupViews() {
		// Initializes the shared image loader once, before the first displayImage call in either
		// photo loader.
		if (!imageLoader.isInited()) {
			AppUtils.initAUIL(context);
		}

		loadProfilePhoto();
		loadPhotos();
	}

	/**
	 * Reuses the existing MapView after clearing its markers, or creates a new one when there is
	 * none yet or onPause has dropped it. The map is centered on the posting's coordinates at zoom
	 * level 4 with animation.
	 */
	private void setupMap() {
		if (mapView == null) {
			mapView = new MapView(this);
			mapContainer.addView(mapView);
		} else {
			mapView.removeAllPOIItems();
		}

		MapPoint mapPoint = MapPoint.mapPointWithGeoCoord(work.latitude,
				work.longitude);
		// 지도 중심과 확대 레벨을 설정합니다.
		mapView.setMapCenterPointAndZoomLevel(mapPoint, 4, true);

		MapPOIItem marker = new MapPOIItem();
		marker.setItemName(work.user.userInfo.name);
		marker.setTag(1);
		marker.setMapPoint(mapPoint);
		marker.setMarkerType(MapPOIItem.MarkerType.RedPin);
		// 마커는 빨간색입니다.
		mapView.setFocusable(false);
		mapView.addPOIItem(marker);
		// Selects the marker so that the poster's name is shown right away.
		mapView.selectPOIItem(marker, true);

		// Returning true consumes every touch, so the map itself never pans or zooms. Any gesture
		// that ends in ACTION_UP opens AddressViewActivity with the name and coordinates, and that
		// includes a drag.
		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(context,
							AddressViewActivity.class);

					intent.putExtra("name", work.user.userInfo.name);
					intent.putExtra("latitude", work.latitude);
					intent.putExtra("longitude", work.longitude);

					startActivity(intent);
				}
				return true;
			}
		});

	}

	private void renderWork() {
		// A null work means neither the Intent nor the fetch produced a posting.
		if (work == null) { // error
			Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		fillWorkInfo();
		updateActionButtons();
	}

	/**
	 * Goes through the SupportDialogs check first. InterviewTask is then sent with the negation of
	 * the current isInterview flag. Only on success is the local flag flipped to match: applying
	 * shows the finish dialog, cancelling shows a toast, and the buttons are relabeled. On
	 * failure, nothing changes.
	 */
	private void toggleInterview() {
		SupportDialogs.checkAndShowPelroVia(context, work.user,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						(new InterviewTask(context, work.user.userid,
								!work.user.userInfo.isInterview,
								new TaskCallback<InterviewTask>() {

									@Override
									public void onTaskFinished(
											InterviewTask task) {
										if (task.isSuccess()) {
											work.user.userInfo.isInterview = !work.user.userInfo.isInterview;

											if (work.user.userInfo.isInterview) {
												InterviewDialogs
														.showInterviewFinishDialog(
																context,
																work.user);
											} else {
												Toast.makeText(
														context,
														work.user.userInfo.name
																+ "에 지원 취소하였습니다.",
														Toast.LENGTH_SHORT)
														.show();
											}

											updateActionButtons();
										}
									}
								})).execute();

					}
				});
	}

	private void showMenu(View v) {
		PopupMenu menu = new PopupMenu(context, v);
		getMenuInflater().inflate(R.menu.menu_work_view, menu.getMenu());
		menu.setOnMenuItemClickListener(menuItemClickListener);

		menu.show();
	}

	/**
	 * setupViews runs first to load the photos, then the text fields, then the map. infoShown is
	 * set last, so onResume rebuilds the map only for a posting that has been fully drawn.
	 */
	private void fillWorkInfo() {
		setupViews();

		// The edit/delete menu is shown only when the logged-in user is the poster.
		menuButton
				.setVisibility((work.user.userid.equals(loginUser.userid)) ? View.VISIBLE
						: View.GONE);
		updateDateTv
				.setText(AppUtils.getDiffTime(AppUtils
						.getDateFromDateTime(work.updateDate)));
		nameTv.setText(work.user.userInfo.name);
		distanceTv.setText(AppUtils.distance(work.latitude, work.longitude)
				+ "km");
		categoryTv.setText(work.category.getSummary());
		areaTv.setText(work.area.getSummary());
		contentTv.setText(work.content);
		// The date string is parsed as HTML, so any markup in it is rendered as styled text.
		workDateTv.setText(Html.fromHtml(work.getDateTime()));
		workHourTv.setText(work.workHour + "시간");
		workCountTv.setText(work.workCount + " 명");
		// workPay is a String parsed as an int; text that is not a number throws
		// NumberFormatException here.
		workPayTv.setText(AppUtils.numberFormat(Integer.parseInt(work.workPay))
				+ " 원");
		addressTv.setText(work.addressPrimary + " " + work.addressSecondary);

		setupMap();

		infoShown = true;
	}

	/**
	 * Hides the container whenever it holds no photo views.
	 */
	private void updatePhotoContainerVisibility() {
		photoContainer.setVisibility((photoContainer.getChildCount() == 0) ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Clears the earlier photo views first, so a reload after editing does not add duplicates.
	 * Photos are shown only when both photoYN and photoConfirmYN are "Y". The photo field is split
	 * on '|': for example "a.jpg|b.jpg" gives two ImageViews, in order, with indexes 0 and 1.
	 */
	private void loadPhotos() {
		photoContainer.removeAllViews();

		if (work.photoYN.equals("Y")) {
			if (work.photoConfirmYN.equals("Y")) {
				String[] split = work.photo.split("\\|");

				for (int i = 0; i < split.length; i++) {
					final String photo = split[i];

					ImageView photoView = new ImageView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					photoView.setLayoutParams(layoutParams);
					photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					photoView.setAdjustViewBounds(true);
					photoContainer.addView(photoView);

					// A final copy of the loop index, needed by the click handler inside the
					// listener.
					final int index = i;
					imageLoader.displayImage(AppConfig.WORK_IMG_URL + photo,
							photoView, imageOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);

									// The click is attached only after the image loads. A photo
									// that fails to load stays visible but does nothing when
									// tapped.
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context,
													PhotoListActivity.class);
											// The whole WorkItem is passed as the photo list,
											// together with the tapped position.
											intent.putExtra("photoList", work);
											intent.putExtra("showing", index);
											startActivity(intent);
										}
									});

									updatePhotoContainerVisibility();
								}
							});
				}
			}
		}

		// The views are added synchronously above, so the container shows as soon as any photo
		// exists, and is hidden when there are none.
		updatePhotoContainerVisibility();
	}

	/**
	 * There are three states. With no photo, the frame is hidden. With a photo not yet confirmed,
	 * the confirm label is shown. With a confirmed photo, the thumbnail is loaded and becomes
	 * tappable.
	 */
	private void loadProfilePhoto() {
		if (work.user.photoYN.equals("Y")) {
			profilePhotoLayout.setVisibility(View.VISIBLE);

			if (work.user.photoConfirmYN.equals("Y")) {
				profilePhotoConfirmTv.setVisibility(View.GONE);

				// Clears the listener from an earlier render, so that tapping before the new load
				// finishes does not open the previous photo.
				profilePhotoView.setOnClickListener(null);

				// The thumbnail is requested by appending "&type=thumbNail". The click handler
				// strips that suffix, so the full-size image opens in PhotoActivity.
				imageLoader.displayImage(work.user.getProfilePhotoUrl()
						+ "&type=thumbNail", profilePhotoView, imageOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(final String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);

								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												PhotoActivity.class);
										intent.putExtra("url", imageUri
												.replace("&type=thumbNail", ""));
										startActivity(intent);
									}
								});
							}
						});
			} else {
				profilePhotoConfirmTv.setVisibility(View.VISIBLE);
			}
		} else {
			profilePhotoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The owner sees no actions. An applicant viewing a poster who is not external gets a message
	 * button and an apply/cancel toggle. In every other case action1 is hidden, and action2 either
	 * contacts an external poster, with its icon chosen by type (call, web, otherwise message), or
	 * opens a message.
	 */
	private void updateActionButtons() {
		if (loginUser.userid.equals(work.user.userid)) { // 본인 공고
			action1Layout.setVisibility(View.GONE);
			action2Layout.setVisibility(View.GONE);
		} else {
			if (loginUser.type.equals("applicant")
					&& !((JobOffer) work.user.userInfo).externalUserYN.equals("Y")) {
				action1Layout.setVisibility(View.VISIBLE);
				action2Layout.setVisibility(View.VISIBLE);

				action1Icon.setVisibility(View.VISIBLE);
				action1Icon.setImageResource(R.drawable.ic_message);
				action1Text.setText("쪽지쓰기");

				action2Icon.setVisibility(View.VISIBLE);
				action2Icon.setImageResource(R.drawable.ic_interview);
				action2Text
						.setText((work.user.userInfo.isInterview) ? "지원취소"
								: "지원하기");

				action1Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SupportDialogs.checkAndShowMessageDialog(context,
								work.user, "user");
					}
				});

				action2Layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleInterview();
					}
				});
			} else {
				action1Layout.setVisibility(View.GONE);
				action2Layout.setVisibility(View.VISIBLE);

				action2Icon.setVisibility(View.VISIBLE);

				if (((JobOffer) work.user.userInfo).externalUserYN
						.equals("Y")) {
					if (((JobOffer) work.user.userInfo).externalUserType
							.equals("call")) {
						action2Icon.setImageResource(R.drawable.ic_call);
					} else if (((JobOffer) work.user.userInfo).externalUserType
							.equals("web")) {
						action2Icon.setImageResource(R.drawable.ic_web);
					} else {
						action2Icon.setImageResource(R.drawable.ic_message);
					}

					action2Text.setText(((JobOffer) work.user.userInfo)
							.getExternalUserTypeInfo());

					action2Layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadExternalUserInfo();
						}
					});
				} else {
					action2Icon.setImageResource(R.drawable.ic_message);

					action2Text.setText("쪽지쓰기");

					action2Layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SupportDialogs.checkAndShowMessageDialog(
									context, work.user, "user");
						}
					});
				}
			}
		}

		// Each weight is 1 plus the label length, so the longer label gets the wider share. For
		// example, "쪽지쓰기" (4 characters) and "지원하기" (4) both get weight 5 and split the row
		// evenly. A hidden layout's stale text does not matter, because GONE views take no space.
		action1Layout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1 + action1Text.getText().toString()
						.length()));

		action2Layout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1 + action2Text.getText().toString()
						.length()));
	}

	// popup menu
	PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Edit opens WorkWriteActivity with the current work under request code defaultMode
			// (1), which onActivityResult matches.
			if (item.getItemId() == R.id.menu_modify) {
				Intent intent = new Intent(context, WorkWriteActivity.class);
				intent.putExtra("work", work);
				startActivityForResult(intent, defaultMode);
			} else if (item.getItemId() == R.id.menu_delete) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("삭제하기").setMessage("일당을 삭제하시겠습니까?")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								(new DeleteWorkTask(context, work.idx, new TaskCallback<DeleteWorkTask>() {
									@Override
									public void onTaskFinished(DeleteWorkTask task) {
										// Only a successful delete sets the flag and closes the
										// screen; a failure leaves the screen open without a
										// message.
										if (task.isSuccess()) {
											deleted = true;
											Toast.makeText(context, "일당을 삭제하였습니다.",
													Toast.LENGTH_SHORT).show();
											finish();
										}
									}
								})).execute();
							}
						})
						.setNegativeButton(android.R.string.cancel, null).create();
				dialog.show();
			}
			return false;
		}
	};

	/**
	 * Every call to finish() returns RESULT_OK with the current work and the delete flag. On the
	 * error path in renderWork, work is null here.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("work", work);
		intent.putExtra("isDelete", deleted);

		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful edit, the posting is fetched again by its idx instead of reusing any
		// returned data.
		if (requestCode == defaultMode) {
			if (resultCode == RESULT_OK) {
				loadWork(work.idx);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_view);

		// bindViews also starts rendering, so the content view must be set before it runs.
		bindViews();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detaches the map and drops the reference on every pause. onResume then builds a fresh
		// MapView through setupMap.
		if (mapContainer != null) {
			mapContainer.removeAllViews();
		}

		if (mapView != null) {
			mapView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the map only if a posting has been rendered and the map was dropped; the first
		// resume before loading is skipped.
		if (infoShown && mapView == null) {
			setupMap();
		}
	}

}
