/*
 * Shows one person's resume-style profile: header, photos, contact line, content, areas,
 * categories, pay, achievement, FAQs, a recommendation (comment) list and a row of action buttons.
 * onCreate binds the views, and bindViews wires the listeners, then takes a serialized User from
 * the intent or fetches one by userid. bindUser checks that the data is a ResumeInfo, fills every
 * section, and starts the interview-confirm and recommendation loads. The async callbacks for
 * bookmarking, paying for contact, reporting, blocking and editing all change the shared user
 * field. finish() hands that field back to the caller.
 */
package com.privafen.app.applicant;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.common.PhotoActivity;
import com.privafen.app.common.PhotoListActivity;
import com.privafen.app.profile.ProfileApplicantActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.model.CurrentUser;
import app.model.User;

import app.task.BookmarkToggleTask;
import app.task.ContactPaidTask;
import app.task.ContactPaidTask2;
import app.task.InterviewConfirmTask;
import app.task.ReportTask;
import app.task.ShareLoadTask;
import app.task.UserLoadTask;

import app.config.AppConfig;
import app.category.model.Category;
import app.chat2.BlockListManager;
import app.contact.ContactDialogs;
import app.dialog.DialogHelper;
import app.dialogs.SupportDialogs;
import app.recommend.RecommendAdapter;
import app.recommend.task.DeleteRecommendTask;
import app.recommend.task.RecommendListTask;
import app.recommend.task.RecommendWriteTask;
import app.relation.RelationRecord;
import app.report.ReportDialog;
import app.resume.ResumeInfo;
import app.util.AppUtils;
import app.util.ImageUtils;

import org.apache.commons.lang3.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import faq.Faq;
import app.task.TaskCallback;

public class ApplicantViewActivity extends Activity {

	private TextView titleText;
	private TextView updateDateText;
	private ImageButton menuButton;
	private FrameLayout profilePhotoLayout;
	private ImageView profilePhotoView;
	private TextView profilePhotoConfirmText;
	private TextView nameText;
	private TextView recommendCountText;
	private TextView distanceText;
	private TextView addressPrimaryText;
	private TextView mobileText;
	private Button contactPaidButton;
	private LinearLayout contentContainer;
	private TextView contentTitleText;
	private TextView contentText;
	private LinearLayout photoContainer;
	private View contentDivider;
	private TextView areaText;
	private FlexboxLayout categoryContainer;
	private TextView payInfoText;
	private View achievementDivider;
	private LinearLayout achievementLayout;
	private TextView achievementText;
	private TextView achievementNameText;
	private View faqDivider;
	private LinearLayout faqLayout;
	private LinearLayout faqContainer;
	private TextView noticeText;
	private Button reportButton;
	private ListView recommendList;

	private LinearLayout action1Layout;
	private ImageView action1Icon;
	private TextView action1Text;
	private LinearLayout action2Layout;
	private ImageView action2Icon;
	private TextView action2Text;
	private LinearLayout action3Layout;
	private ImageView action3Icon;
	private TextView action3Text;
	private LinearLayout action4Layout;
	private ImageView action4Icon;
	private TextView action4Text;
	private LinearLayout action5Layout;
	private ImageView action5Icon;
	private TextView action5Text;

	/**
	 * The profile on screen. It is set from the intent extra, from UserLoadTask, or from the
	 * CurrentUser singleton after an edit. Async callbacks change its flags, and finish() returns
	 * it to the caller.
	 */
	private User user;
	private RecommendAdapter recommendAdapter;

	/**
	 * Alias for the activity so anonymous listeners and task callbacks can pass it where a Context
	 * is needed.
	 */
	private final Context context = this;
	/**
	 * The signed-in user. Its userid decides whether this is one's own profile, and its type
	 * ("company" or "applicant") gates the contact button, the interview check and photo hiding.
	 */
	private final CurrentUser currentUser = CurrentUser.getInstance();

	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by the profile photo and the attached photos. Images are cached in memory only, never
	 * on disk, and decoded downscaled by powers of two.
	 */
	private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false)
			.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(false).build();

	/**
	 * Added to each action label's length to form that slot's layout weight, so no slot gets
	 * weight zero.
	 */
	private final int defaultFlag = 1;
	/**
	 * Selectors for setActionButton. fourthIndex (message) and fifthIndex (edit profile) are
	 * alternatives for the same last slot.
	 */
	private final int firstIndex = 0;
	private final int secondIndex = 1;
	private final int thirdIndex = 2;
	private final int fourthIndex = 3;
	private final int fifthIndex = 4;

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("user", user);

		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			user = CurrentUser.getInstance();
			bindUserInfo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applicant_view);

		bindViews();
	}

	/**
	 * Entry point once a user is available. Every later step casts userInfo to ResumeInfo, so
	 * anything else gets an error toast and the screen closes before binding.
	 */
	private void bindUser() {
		if (user != null && user.userInfo != null && user.userInfo instanceof ResumeInfo) {
		} else {
			Toast.makeText(context, "구직 정보를 불러오는 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		bindUserInfo();
		bindActions();
		loadInterviewConfirm();

		// The count first shows the stored recommendCnt. loadRecommends then replaces it with the
		// fetched list size.
		bindRecommendCount();
		loadRecommends();
	}

	/**
	 * Reloading also refreshes the count, because loadRecommends rewrites recommendCnt.
	 */
	private void onRecommendDeleted() {
		Toast.makeText(context, "댓글을 삭제하였습니다.", Toast.LENGTH_SHORT).show();

		loadRecommends();
	}

	private void onRecommendWritten() {
		Toast.makeText(context, "댓글이 작성되었습니다.", Toast.LENGTH_SHORT).show();

		loadRecommends();
	}

	/**
	 * Used both by the header popup menu and by the recommendation adapter. Report/block come from
	 * the header, and modify/delete come from a list row. Returning false leaves the event
	 * unconsumed.
	 */
	PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.menu_report) {
				showReportDialog();
			} else if (item.getItemId() == R.id.menu_block) {
				blockUser();
			} else if (item.getItemId() == R.id.menu_recommend_modify) {
				// The adapter's last position is taken as the row whose menu was opened. Passing
				// its record makes the write dialog edit that comment instead of creating one.
				RelationRecord sRecord = (RelationRecord) recommendAdapter.getItem(recommendAdapter.getLastPosition());
				SupportDialogs.checkAndShowRecommendWriteDialog(context, user, sRecord, new TaskCallback<RecommendWriteTask>() {
					@Override
					public void onTaskFinished(RecommendWriteTask task) {
						// Result code 0 means the comment was saved. Code 1 opens the charge
						// dialog, and any other code is ignored.
						if (task.getResultCode() == 0) {
							onRecommendWritten();
						} else if (task.getResultCode() == 1) {
							DialogHelper.showChargeDialog(context);
						}
					}
				});
			} else if (item.getItemId() == R.id.menu_recommend_delete) {
				RelationRecord sRecord = (RelationRecord) recommendAdapter.getItem(recommendAdapter.getLastPosition());
				// Deletion is keyed by the record's idx, and the list reloads only when the task
				// reports success.
				DialogHelper.showRecommendDeleteDialog(context, sRecord.idx, new TaskCallback<DeleteRecommendTask>() {
					@Override
					public void onTaskFinished(DeleteRecommendTask task) {
						if (task.isSuccess()) {
							onRecommendDeleted();
						}
					}
				});
			}
			return false;
		}
	};

	/**
	 * Inflates the shared menu_view menu on the tapped anchor. Visibility of report and block is
	 * adjusted on the menu object after show() is called.
	 */
	private void showPopupMenu(View v) {
		PopupMenu popup = new PopupMenu(context, v);
		getMenuInflater().inflate(R.menu.menu_view, popup.getMenu());
		popup.setOnMenuItemClickListener(menuItemClickListener);

		popup.show();

		// report and block are hidden when viewing one's own profile
		boolean showMenu = true;
		if (user != null && currentUser != null && user.userid != null && currentUser.userid != null
				&& user.userid.equals(currentUser.userid)) {
			showMenu = false;
		}

		popup.getMenu().findItem(R.id.menu_report).setVisible(showMenu);
		popup.getMenu().findItem(R.id.menu_block).setVisible(showMenu);
	}

	/**
	 * On a successful report the userid is added to the block list with the "block" kind, and
	 * visibleYN is set to "N". The caller then gets the user back marked hidden when this screen
	 * finishes.
	 */
	private void showReportDialog() {
		ReportDialog.showReportDialog(context, user, new TaskCallback<ReportTask>() {
			@Override
			public void onTaskFinished(ReportTask task) {
				if (task.isSuccess()) {
					Toast.makeText(context, "신고 접수가 완료되었습니다.", Toast.LENGTH_SHORT).show();
					try {
						BlockListManager.getInstance(context).insert(user.userid, "block");
						user.userInfo.visibleYN = "N";
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Gives one action slot its icon, label and click handler, chosen by number. 0 writes a
	 * comment, 1 toggles the bookmark, 2 shares, 3 messages and 4 opens one's own profile editor
	 * with no icon. Any other number leaves the slot untouched.
	 */
	private void setActionButton(int number, LinearLayout layout, ImageView icon, TextView text) {
		if (number == firstIndex) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.ic_reply);
			text.setText("댓글쓰기");
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A null record makes the dialog write a new comment rather than edit one.
					SupportDialogs.checkAndShowRecommendWriteDialog(context, user, null, new TaskCallback<RecommendWriteTask>() {
						@Override
						public void onTaskFinished(RecommendWriteTask task) {
							if (task.getResultCode() == 0) {
								onRecommendWritten();
							} else if (task.getResultCode() == 1) {
								DialogHelper.showChargeDialog(context);
							}
						}
					});
				}
			});
		} else if (number == secondIndex) {
			icon.setVisibility(View.VISIBLE);
			// Icon and label follow the current flag. toggleBookmark calls bindActions after
			// flipping it, so this branch runs again with the new state.
			if (user.isBookmark) {
				icon.setImageResource(R.drawable.ic_bookmark_on);
				text.setText("찜해제");
			} else {
				icon.setImageResource(R.drawable.ic_bookmark);
				text.setText("찜하기");
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleBookmark();
				}
			});
		} else if (number == thirdIndex) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.ic_share);
			text.setText("공유하기");
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					shareUser();
				}
			});
		} else if (number == fourthIndex) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.ic_message);
			text.setText("쪽지쓰기");
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SupportDialogs.checkAndShowMessageDialog(context, user, "user");
				}
			});
		} else if (number == fifthIndex) {
			icon.setVisibility(View.GONE);
			text.setText("정보수정");
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ProfileApplicantActivity.class);
					// Request code 1 is the one onActivityResult checks before reloading from
					// CurrentUser.
					startActivityForResult(intent, 1);
				}
			});
		}
	}

	/**
	 * Asks the server for share text for this userid, then opens the system chooser with it as
	 * plain text. Nothing happens without a userid or when the task fails.
	 */
	private void shareUser() {
		if (user == null || user.userid == null)
			return;

		new ShareLoadTask(context, user.userid, new TaskCallback<ShareLoadTask>() {
			@Override
			public void onTaskFinished(ShareLoadTask task) {
				if (task.isSuccess()) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_TEXT, task.getShare());
					share.setType("text/plain");
					startActivity(Intent.createChooser(share, null));
				}
			}
		}).execute();
	}

	/**
	 * Assumes bindUser has already checked the ResumeInfo type. Images load first, so
	 * photoContainer already has its children when updateContentVisibility runs below.
	 */
	private void bindUserInfo() {
		ResumeInfo resumeInfo = (ResumeInfo) user.userInfo;

		loadImages();

		String updateDate;
		// The relative time uses loginDate only when the list order setting equals "loginDate". An
		// empty or any other setting uses updateDate.
		if (StringUtils.isEmpty(AppConfig.USER_LIST_ORDER) || !AppConfig.USER_LIST_ORDER.equals("loginDate"))
			updateDate = AppUtils.getDiffTime(AppUtils.getDateFromDateTime(resumeInfo.updateDate));
		else
			updateDate = AppUtils.getDiffTime(AppUtils.getDateFromDateTime(resumeInfo.loginDate));
		updateDateText.setText(updateDate);

		nameText.setText(resumeInfo.getListName());

		// Resetting to the default colour first means a rebind after an edit cannot keep a stale
		// male or female colour. "M" and "F" override it; any other value keeps the default.
		nameText.setTextColor(getResources().getColor(R.color.name_default_color));
		if (resumeInfo.sex != null && resumeInfo.sex.equals("M"))
			nameText.setTextColor(getResources().getColor(R.color.name_male_color));
		else if (resumeInfo.sex != null && resumeInfo.sex.equals("F"))
			nameText.setTextColor(getResources().getColor(R.color.name_female_color));

		distanceText.setText(AppUtils.distance(resumeInfo.latitude, resumeInfo.longitude) + "km");

		// Address fallback order: shortened primary address, else the first area's summary, else
		// hidden. For example, an empty addressPrimary with two areas shows
		// areas.get(0).getSummary().
		if (!StringUtils.isEmpty(resumeInfo.addressPrimary)) {
			addressPrimaryText.setVisibility(View.VISIBLE);
			addressPrimaryText.setText(resumeInfo.getShortAddressPrimary());
		} else if (resumeInfo.areas.size() <= 0) {
			addressPrimaryText.setVisibility(View.GONE);
		} else {
			addressPrimaryText.setVisibility(View.VISIBLE);
			addressPrimaryText.setText(resumeInfo.areas.get(0).getSummary());
		}

		bindContactInfo();

		// With no title, the content doubles as the title line. A title's newlines become spaces
		// so it stays on one line.
		contentTitleText.setText(StringUtils.isEmpty(resumeInfo.title) ? resumeInfo.content
				: resumeInfo.title.replace("\n", " "));

		contentText.setText(resumeInfo.content);

		updateContentVisibility();

		// Each optional section hides its parent row, so the label and the value disappear
		// together.
		if (resumeInfo.areas.size() == 0) {
			((View) areaText.getParent()).setVisibility(View.GONE);
		} else {
			((View) areaText.getParent()).setVisibility(View.VISIBLE);
			areaText.setText(resumeInfo.areas.getSummary());
		}

		if (resumeInfo.categories.size() == 0) {
			((View) categoryContainer.getParent()).setVisibility(View.GONE);
		} else {
			((View) categoryContainer.getParent()).setVisibility(View.VISIBLE);
			// Clearing first keeps a rebind, for example after editing, from duplicating chips.
			// The list is sorted in place and null entries are skipped.
			categoryContainer.removeAllViews();
			resumeInfo.categories.sort();
			for (Category category : resumeInfo.categories) {
				if (category != null)
					categoryContainer.addView(category.getView(context));
			}
		}

		if (resumeInfo.getPayInfo() == null || resumeInfo.getPayInfo().length() == 0) {
			((View) payInfoText.getParent()).setVisibility(View.GONE);
		} else {
			((View) payInfoText.getParent()).setVisibility(View.VISIBLE);
			payInfoText.setText(resumeInfo.getPayInfo());
		}

		// The achievement block is hidden only when the level is "default" and no name is set;
		// either one alone shows it.
		if (resumeInfo.achievement.equals("default") && StringUtils.isEmpty(resumeInfo.achievementName)) {
			achievementDivider.setVisibility(View.GONE);
			achievementLayout.setVisibility(View.GONE);
		} else {
			achievementDivider.setVisibility(View.VISIBLE);
			achievementLayout.setVisibility(View.VISIBLE);
			achievementText.setText(resumeInfo.getAchievementInfo());
			achievementNameText.setText(resumeInfo.achievementName);
		}

		// Whether the block shows depends on visibleSize(). bindFaqs separately skips entries with
		// empty content.
		if (resumeInfo.faqs != null && resumeInfo.faqs.visibleSize() != 0) {
			faqDivider.setVisibility(View.VISIBLE);
			faqLayout.setVisibility(View.VISIBLE);
			bindFaqs();
		} else {
			faqDivider.setVisibility(View.GONE);
			faqLayout.setVisibility(View.GONE);
		}

		noticeText.setText("본 정보는 구직 활동을 위하여 등록된 정보입니다.\n" + getString(R.string.app_name)
				+ "는 기재된 내용의 오류 및 신뢰성에 대하여 책임지지 않습니다. 본 정보는 채용의 목적으로만 사용할 수 있으며 재배포는 금지됩니다.");
	}

	/**
	 * Each content part hides when it is empty. The whole container and its divider hide only when
	 * title, text and photos are all empty. Photo load callbacks run this again after images
	 * arrive.
	 */
	private void updateContentVisibility() {
		contentTitleText.setVisibility(contentTitleText.getText().length() == 0 ? View.GONE : View.VISIBLE);
		contentText.setVisibility(contentText.getText().length() == 0 ? View.GONE : View.VISIBLE);
		photoContainer.setVisibility(photoContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);

		if (contentTitleText.getText().length() == 0 && contentText.getText().length() == 0
				&& photoContainer.getChildCount() == 0) {
			contentContainer.setVisibility(View.GONE);
			contentDivider.setVisibility(View.GONE);
		} else {
			contentContainer.setVisibility(View.VISIBLE);
			contentDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the FAQ rows from scratch, one inflated item_faq per entry with non-empty content.
	 */
	private void bindFaqs() {
		faqContainer.removeAllViews();
		for (int i = 0; i < user.userInfo.faqs.size(); i++) {
			final Faq faq = user.userInfo.faqs.get(i);
			if (StringUtils.isEmpty(faq.content))
				continue;

			View faqView = View.inflate(context, R.layout.item_faq, null);
			((TextView) faqView.findViewById(R.id.title_tv)).setText(faq.title);
			((TextView) faqView.findViewById(R.id.content_tv)).setText(faq.content);

			faqContainer.addView(faqView);
		}
	}

	/**
	 * Shows the mobile line unless the number is empty or mobileHideYN is "Y". Paid viewers get
	 * the plain formatted number, others the two-argument formatter with "0". requestContact calls
	 * this again once the paid flag changes.
	 */
	private void bindContactInfo() {
		ResumeInfo resumeInfo = (ResumeInfo) user.userInfo;

		if (StringUtils.isEmpty(resumeInfo.mobile) || resumeInfo.mobileHideYN.equals("Y")) {
			((View) mobileText.getParent()).setVisibility(View.GONE);
		} else {
			if (resumeInfo.isContactPaid) {
				((View) mobileText.getParent()).setVisibility(View.VISIBLE);
				mobileText.setText("핸드폰: " + AppUtils.getFormattedMobile(user.userInfo.mobile));
			} else {
				((View) mobileText.getParent()).setVisibility(View.VISIBLE);
				mobileText.setText("핸드폰: " + AppUtils.getFormattedMobile(user.userInfo.mobile, "0"));
			}
		}

		contactPaidButton.setVisibility(View.GONE);
		// The paid-contact button is shown only to company-type viewers, whatever the paid state.
		if (currentUser.type != null && currentUser.type.equals("company")) {
			contactPaidButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Attached photos appear only when both photoYN and photoConfirmYN are "Y". The photo field is
	 * split on "|", so "a.jpg|b.jpg" yields two image views with indexes 0 and 1. A tap opens
	 * PhotoListActivity at that index.
	 */
	private void bindPhotos() {
		photoContainer.removeAllViews();
		if (user.userInfo.photoYN.equals("Y") && user.userInfo.photoConfirmYN.equals("Y")) {
			String[] photoArr = user.userInfo.photo.split("\\|");
			for (int i = 0; i < photoArr.length; i++) {
				final int index = i;
				final String photoFilename = photoArr[index];

				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(imageParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(true);
				photoContainer.addView(imageView);

				// Each URL is the attachment base plus the filename. The click listener is
				// attached only after the image finishes loading, so a failed image stays inert.
				imageLoader.displayImage(AppConfig.ATTACH_IMG_URL + photoFilename, imageView, displayOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);

								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(context, PhotoListActivity.class);
										intent.putExtra("photoList", user.userInfo);
										intent.putExtra("showing", index);
										startActivity(intent);
									}
								});

								updateContentVisibility();
							}
						});
			}
		}
		// This also runs when no photos are added, so an empty container is hidden straight away.
		updateContentVisibility();
	}

	/**
	 * Uses the User-level photo flags, not the ResumeInfo ones. An unconfirmed photo shows only
	 * the pending text. A confirmed one loads the thumbnail variant and sets the bitmap by hand.
	 */
	private void bindProfilePhoto() {
		ResumeInfo resumeInfo = (ResumeInfo) user.userInfo;

		if (user.photoYN.equals("Y")) {
			profilePhotoLayout.setVisibility(View.VISIBLE);
			if (user.photoConfirmYN.equals("Y")) {
				profilePhotoConfirmText.setVisibility(View.GONE);

				// Clears any earlier tap handler so a reload that ends in the hidden-photo branch
				// leaves the photo inert.
				profilePhotoView.setOnClickListener(null);
				imageLoader.loadImage(user.getProfilePhotoUrl() + "&type=thumbNail",
						displayOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);

								// a hidden photo is shown processed to applicant viewers and cannot be opened
								if (user.userInfo instanceof ResumeInfo
										&& ((ResumeInfo) user.userInfo).photoHideYN.equals("Y")
										&& currentUser.type.equals("applicant")) {
									new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
										@Override
										public void onTaskFinished(ImageUtils.HideImageTask task) {
											profilePhotoView.setImageBitmap(task.getBitmap());
										}
									}).execute();
								} else {
									profilePhotoView.setImageBitmap(loadedImage);
									profilePhotoView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(context, PhotoActivity.class);
											// Stripping the thumbnail parameter gives
											// PhotoActivity the full-size URL of the same photo.
											intent.putExtra("url", imageUri.replace("&type=thumbNail", ""));
											startActivity(intent);
										}
									});
								}
							}
						});
			} else {
				profilePhotoConfirmText.setVisibility(View.VISIBLE);
			}
		} else {
			profilePhotoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The task fills the adapter's own list in place, so only a notify is needed afterwards. The
	 * ListView height is then set from all of its rows. The fetched count overwrites recommendCnt,
	 * which finish() passes back to the caller.
	 */
	private void loadRecommends() {
		new RecommendListTask(context, user.userid, recommendAdapter.getRecommendArrayList(),
				new TaskCallback<RecommendListTask>() {
					@Override
					public void onTaskFinished(RecommendListTask task) {
						if (task.isSuccess()) {
							recommendAdapter.notifyDataSetChanged();
							recommendAdapter.setListViewHeightBasedOnChildren(recommendList);

							user.userInfo.recommendCnt = recommendAdapter.getCount();
							bindRecommendCount();
						}
					}
				}).execute();
	}

	/**
	 * A positive count shows in brackets, so 3 becomes "(3)". Zero or less hides the label.
	 */
	private void bindRecommendCount() {
		if (user.userInfo.recommendCnt > 0) {
			recommendCountText.setVisibility(View.VISIBLE);
			recommendCountText.setText("(" + user.userInfo.recommendCnt + ")");
		} else {
			recommendCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Slot 4 is always hidden. Slot 5 becomes either edit-profile or message. Each weight is the
	 * label length plus defaultFlag, so a four-character label gets weight 5. Rerun after a
	 * bookmark toggle, this recomputes the label and the weights.
	 */
	private void bindActions() {

		action1Layout.setVisibility(View.VISIBLE);
		action2Layout.setVisibility(View.VISIBLE);
		action3Layout.setVisibility(View.VISIBLE);
		action4Layout.setVisibility(View.GONE);
		action5Layout.setVisibility(View.VISIBLE);

		setActionButton(firstIndex, action1Layout, action1Icon, action1Text);
		setActionButton(secondIndex, action2Layout, action2Icon, action2Text);
		setActionButton(thirdIndex, action3Layout, action3Icon, action3Text);
		// the last slot edits one's own profile, otherwise sends a message
		setActionButton(currentUser.userid.equals(user.userid) ? fifthIndex : fourthIndex, action5Layout, action5Icon, action5Text);

		action1Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, action1Text.getText().toString().length() + defaultFlag));
		action2Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, action2Text.getText().toString().length() + defaultFlag));
		action3Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, action3Text.getText().toString().length() + defaultFlag));
		action4Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, action4Text.getText().toString().length() + defaultFlag));
		action5Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, action5Text.getText().toString().length() + defaultFlag));
	}

	/**
	 * Runs only for company viewers. Each interview field is overwritten only when the task
	 * returns a non-null value. Nothing on screen is rebound here.
	 */
	private void loadInterviewConfirm() {
		if (currentUser != null && currentUser.type != null && currentUser.type.equals("company")) {
			new InterviewConfirmTask(context, user.userid, new TaskCallback<InterviewConfirmTask>() {
				@Override
				public void onTaskFinished(InterviewConfirmTask task) {
					if (task.isSuccess()) {
						user.userInfo.interviewConfirmYN = task.getConfirmYN() == null ? user.userInfo.interviewConfirmYN : task.getConfirmYN();
						user.userInfo.interviewConfirmDate = task.getConfirmDate() == null ? user.userInfo.interviewConfirmDate : task.getConfirmDate();
					}
				}
			}).execute();
		}
	}

	/**
	 * Once the block dialog reports back, the user is marked hidden and the screen closes,
	 * returning that flag to the caller through finish().
	 */
	private void blockUser() {
		if (user == null)
			return;

		BlockListManager.showBlockDialog(context, user.userid, new TaskCallback<BlockListManager.BlockResult>() {
			@Override
			public void onTaskFinished(BlockListManager.BlockResult task) {
				user.userInfo.visibleYN = "N";
				finish();
			}
		});
	}

	/**
	 * Sends the desired new state, the negation of the current flag. Only a successful task flips
	 * the local flag and rebuilds the buttons, so a failure leaves the screen unchanged.
	 */
	private void toggleBookmark() {
		new BookmarkToggleTask(context, user.userid, !user.isBookmark, new TaskCallback<BookmarkToggleTask>() {
			@Override
			public void onTaskFinished(BookmarkToggleTask task) {
				if (task.isSuccess()) {
					user.isBookmark = !user.isBookmark;
					bindActions();
				}
			}
		}).execute();
	}

	/**
	 * First refreshes the paid flag from ContactPaidTask2, updating it only on success. The stored
	 * flag then picks the dialog: mode 1 when paid, or mode 0 whose confirm runs ContactPaidTask.
	 * That task's code 0 marks the contact paid, rebinds it and shows mode 1; code 1 opens the
	 * charge dialog.
	 */
	private void requestContact() {
		new ContactPaidTask2(context, user.userid, new TaskCallback<ContactPaidTask2>() {
			@Override
			public void onTaskFinished(ContactPaidTask2 task) {
				if (task.isSuccess()) {
					((ResumeInfo) user.userInfo).isContactPaid = task.isContactPaid();
					bindContactInfo();
				}
				if (((ResumeInfo) user.userInfo).isContactPaid) {
					ContactDialogs.show(context, 1, user, null);
				} else {
					ContactDialogs.show(context, 0, user, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							new ContactPaidTask(context, user.userid, new TaskCallback<ContactPaidTask>() {
								@Override
								public void onTaskFinished(ContactPaidTask task) {
									if (task.getResultCode() == 0) {
										((ResumeInfo) user.userInfo).isContactPaid = true;
										bindContactInfo();
										ContactDialogs.show(context, 1, user, null);
									} else if (task.getResultCode() == 1) {
										ContactDialogs.showChargeDialog(context);
									}
								}
							}).execute();
						}
					});
				}
			}
		}).execute();
	}

	/**
	 * bindUser runs even when loading fails. With user still null it shows the error toast and
	 * closes the screen.
	 */
	private void loadUser(String userid) {
		new UserLoadTask(context, userid, new TaskCallback<UserLoadTask>() {
			@Override
			public void onTaskFinished(UserLoadTask task) {
				if (task.isSuccess()) {
					user = task.getUser();
				}
				bindUser();
			}
		}).execute();
	}

	/**
	 * The adapter must exist before bindUser is reached, because loadRecommends reads its list. A
	 * "user" extra takes priority over "userid". With neither extra, nothing is bound.
	 */
	private void bindViews() {
		titleText = (TextView) findViewById(R.id.title_tv);
		updateDateText = (TextView) findViewById(R.id.update_date_tv);
		menuButton = (ImageButton) findViewById(R.id.menu_ib);
		profilePhotoLayout = (FrameLayout) findViewById(R.id.profile_photo_fl);
		profilePhotoView = (ImageView) findViewById(R.id.profile_photo_iv);
		profilePhotoConfirmText = (TextView) findViewById(R.id.profile_photo_confirm_tv);
		nameText = (TextView) findViewById(R.id.name_tv);
		recommendCountText = (TextView) findViewById(R.id.recommend_cnt_tv);
		distanceText = (TextView) findViewById(R.id.distance_tv);
		addressPrimaryText = (TextView) findViewById(R.id.address_primary_tv);
		mobileText = (TextView) findViewById(R.id.mobile_tv);
		contactPaidButton = (Button) findViewById(R.id.contact_paid_btn);
		contentContainer = (LinearLayout) findViewById(R.id.content_container_ll);
		contentTitleText = (TextView) findViewById(R.id.t_title_tv);
		contentText = (TextView) findViewById(R.id.content_tv);
		photoContainer = (LinearLayout) findViewById(R.id.photo_container_ll);
		contentDivider = findViewById(R.id.content_divider_view);
		areaText = (TextView) findViewById(R.id.area_tv);
		categoryContainer = (FlexboxLayout) findViewById(R.id.category_container_fl);
		payInfoText = (TextView) findViewById(R.id.pay_info_tv);
		achievementDivider = findViewById(R.id.achievement_divider_view);
		achievementLayout = (LinearLayout) findViewById(R.id.achievement_ll);
		achievementText = (TextView) findViewById(R.id.achievement_tv);
		achievementNameText = (TextView) findViewById(R.id.achievement_name_tv);
		faqDivider = findViewById(R.id.faq_divider_view);
		faqLayout = (LinearLayout) findViewById(R.id.faq_ll);
		faqContainer = (LinearLayout) findViewById(R.id.faq_container_ll);
		noticeText = (TextView) findViewById(R.id.notice_tv);
		reportButton = (Button) findViewById(R.id.report_btn);
		recommendList = (ListView) findViewById(R.id.recommend_lv);

		action1Layout = (LinearLayout) findViewById(R.id.action_1_ll);
		action1Icon = (ImageView) findViewById(R.id.action_1_iv);
		action1Text = (TextView) findViewById(R.id.action_1_tv);
		action2Layout = (LinearLayout) findViewById(R.id.action_2_ll);
		action2Icon = (ImageView) findViewById(R.id.action_2_iv);
		action2Text = (TextView) findViewById(R.id.action_2_tv);
		action3Layout = (LinearLayout) findViewById(R.id.action_3_ll);
		action3Icon = (ImageView) findViewById(R.id.action_3_iv);
		action3Text = (TextView) findViewById(R.id.action_3_tv);
		action4Layout = (LinearLayout) findViewById(R.id.action_4_ll);
		action4Icon = (ImageView) findViewById(R.id.action_4_iv);
		action4Text = (TextView) findViewById(R.id.action_4_tv);
		action5Layout = (LinearLayout) findViewById(R.id.action_5_ll);
		action5Icon = (ImageView) findViewById(R.id.action_5_iv);
		action5Text = (TextView) findViewById(R.id.action_5_tv);

		// The adapter receives the same menu listener, so row menus send modify and delete through
		// menuItemClickListener.
		recommendAdapter = new RecommendAdapter(context, null, menuItemClickListener);
		recommendList.setAdapter(recommendAdapter);

		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplicantViewActivity.this.finish();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu(view);
			}
		});
		contactPaidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplicantViewActivity.this.requestContact();
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplicantViewActivity.this.showReportDialog();
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("user")) {
			user = (User) intent.getSerializableExtra("user");
			bindUser();
		} else if (intent.hasExtra("userid")) {
			loadUser(intent.getStringExtra("userid"));
		}
	}

	/**
	 * Initializes the shared image loader on first use, then binds the profile photo and the
	 * attached photos.
	 */
	private void loadImages() {
		if (!imageLoader.isInited()) {
			AppUtils.initAUIL(context);
		}

		bindProfilePhoto();
		bindPhotos();
	}
}
