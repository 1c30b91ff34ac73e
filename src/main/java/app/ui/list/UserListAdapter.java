/*
 * Binds a UserList to ListView rows. Each user becomes a card with photo, name, tags, dates and
 * buttons, while EmptyUser entries become a fixed promotional row. getView picks the row kind,
 * reuses recycled rows through a ViewHolder stored in the view tag, and leaves all card binding to
 * the static setView. Button clicks start bookmark, interview or external-request tasks through
 * the static helpers. Their callbacks flip the user's flags in memory and call
 * notifyDataSetChanged so every row is rebound from the changed model. The tab given at
 * construction decides which date and buttons appear, and expressTagPosition limits express
 * styling to the leading rows.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privafen.app.R;
import app.category.model.Category;
import com.privafen.app.company.CompanyActivity;
import app.config.AppConfig;
import app.dialogs.SupportDialogs;
import app.job.JobOffer;
import listing.ListItem;
import app.model.CurrentUser;
import app.model.EmptyUser;
import app.model.User;
import app.model.UserInfo;
import app.model.UserList;
import com.privafen.app.profile.ProfileApplicantActivity;
import com.privafen.app.profile.ProfileCompanyActivity;
import app.resume.ResumeInfo;
import app.task.BookmarkToggleTask;
import app.task.ExternalRequestTask;
import app.task.InterviewTask;
import app.util.AppUtils;
import app.util.ImageUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringUtils;

import app.task.TaskCallback;

public class UserListAdapter extends BaseAdapter {

	public interface OnMenuClickListener {
		void onClick(View view, User user);
	}

	/**
	 * Start value of expressTagPosition. With -1 the check position <= expressTagPosition in
	 * getView is false for every row, since positions start at 0.
	 */
	private final int  defaultPosition    = -1;
	/**
	 * Tab identifiers passed in as viewType and compared with tab in setView. Only BOOKMARK, which
	 * shows the bookmark button, and INTERVIEW, which shows the interview date, change the card;
	 * any other value takes the default branches.
	 */
	public final static int  VIEW_TYPE_APPLICANT = 1;
	public final static int  VIEW_TYPE_COMPANY   = 2;
	public final static int  VIEW_TYPE_BOOKMARK  = 3;
	public final static int  VIEW_TYPE_INTERVIEW = 4;
	public final static int  VIEW_TYPE_PROFILE   = 5;
	/**
	 * Request codes for startActivityForResult. PROFILE_UPDATE is used when the action button
	 * edits one's own profile, VIEW when a row tap opens a user.
	 */
	public final static int  REQUEST_CODE_PROFILE_UPDATE = 99991;
	public final static int  REQUEST_CODE_VIEW = 99992;

	/**
	 * Values returned by getItemViewType. ListView recycles rows per type, so a convertView handed
	 * to the user branch was built by that branch and carries a ViewHolder tag.
	 */
	public final static int  ITEM_VIEW_TYPE_USER  = 1;
	public final static int  ITEM_VIEW_TYPE_DUMMY = 2;

	private final CurrentUser    sessionManager  = CurrentUser.getInstance();

	/**
	 * Fixed at construction and forwarded to setView as the tab for every row.
	 */
	private final int            viewType;
	/**
	 * Package-private so InterviewTaskCallback can reach it for toasts, dialogs and the follow-up
	 * bookmark task. It is also cast to Activity when a click starts an activity.
	 */
	final Context                context;

	/**
	 * Never null after construction, because initialize swaps a null list for an empty one;
	 * getCount then returns 0.
	 */
	private UserList             userList;
	private OnMenuClickListener  menuClickListener;

	private DisplayImageOptions  displayOptions;
	private ImageLoader          imageLoader;           // Asynchronously loading and showing images

	/**
	 * Rows at positions 0 through this value may get express styling. setExpressTagPosition
	 * changes it.
	 */
	private int                  expressTagPosition = defaultPosition;

	public UserListAdapter(Context context, int pViewType, UserList pUserList) {
		this.context  = context;
		this.viewType = pViewType;
		this.userList = pUserList;

		// Must run after the fields are assigned, because it checks userList and needs context to
		// set up the image loader.
		initialize();
	}

	private void initialize() {
		if (this.userList == null) {
			this.userList = new UserList();
		}

		// The loader is a process-wide singleton, so its global configuration is set up only if
		// nothing has done so yet.
		this.imageLoader = ImageLoader.getInstance();
		if (!this.imageLoader.isInited()) {
			AppUtils.initAUIL(this.context);
		}

		// Built once and shared by every row. Images are cached in memory only, downsampled by
		// powers of two, and loaded with no delay.
		this.displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
	}

	/**
	 * Requests the opposite of the user's current bookmark state but does not touch the flag
	 * itself. The callback must flip isBookmark after success, as both bookmark callbacks in this
	 * package do.
	 */
	public static void bookmark(final Context context, final User user, TaskCallback taskCallback) {
		new BookmarkToggleTask(context, user.userid, !user.isBookmark, taskCallback).execute();
	}

	public static void externalRequest(final Context context, final User user) {
		// The callback runs the JobOffer follow-up whenever the task finishes. The cast relies on
		// setView only offering this action for company users with externalUserYN set to Y.
		new ExternalRequestTask(context, user.userid, new TaskCallback<ExternalRequestTask>() {
			@Override
			public void onTaskFinished(ExternalRequestTask task) {
				JobOffer jobOffer = (JobOffer)user.userInfo;
				jobOffer.externalRequest(context);
			}
		}).execute();
	}

	public static void interview(final Context context, final User user, final TaskCallback taskCallback) {
		// The InterviewTask is created only inside the listener handed to checkAndShowPelroVia, so
		// nothing is sent unless that listener fires. The requested state is the opposite of
		// isInterview as read at click time.
		SupportDialogs.checkAndShowPelroVia(context, user, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				new InterviewTask(context, user.userid, !user.userInfo.isInterview, taskCallback).execute();
			}
		});
	}

	/**
	 * Binds one user into a possibly recycled row. Most widgets get their shown and hidden state
	 * set on both branches, because the holder may still carry the previous user's state. The two
	 * callbacks are only attached to buttons here, and showExpressJob switches on the express tag
	 * color and background.
	 */
	public static void setView(final Context context, ViewHolder vh, int tab, final User user, final TaskCallback interviewCallback, final TaskCallback bookmarkCallback,
	                           final OnMenuClickListener menuClickListener, final ImageLoader imageLoader, DisplayImageOptions displayOptions, boolean showExpressJob) {
		final CurrentUser currentUser = CurrentUser.getInstance();
		final UserInfo    userInfo       = user.userInfo;

		// Cancels any load still pending for this recycled row. Otherwise a slow image for the
		// previous user could land in this user's photo view.
		if (imageLoader.getLoadingUriForView(vh.profilePhotoCIV) != null) {
			imageLoader.cancelDisplayTask(vh.profilePhotoCIV);
		}
		if (imageLoader.getLoadingUriForView(vh.profilePhotoIV) != null) {
			imageLoader.cancelDisplayTask(vh.profilePhotoIV);
		}

		/* profile photo */

		if (user.photoYN.equals("Y")) {
			// Both photo views and the confirm label start hidden. A confirmed photo then shows
			// the view matching the user type, while an unconfirmed one shows only the confirm
			// label.
			vh.profilePhotoFL.setVisibility(View.VISIBLE);
			vh.profilePhotoCIV.setVisibility(View.GONE);
			vh.profilePhotoIV.setVisibility(View.GONE);
			vh.profilePhotoConfirmTV.setVisibility(View.GONE);

			if (user.photoConfirmYN.equals("Y")) {
				final ImageView photoView;

				// Only a type of exactly company gets the plain image view. A null, empty or other
				// type gets the other view.
				if (!StringUtils.isEmpty(user.type) && user.type.equals("company"))
					photoView = vh.profilePhotoIV;
				else
					photoView = vh.profilePhotoCIV;

				photoView.setVisibility(View.VISIBLE);

				// Requests the thumbnail variant by appending a type parameter to the profile
				// photo URL.
				imageLoader.displayImage(user.getProfilePhotoUrl() + "&type=thumbNail", new ImageViewAware(photoView) {
					@Override
					protected void setImageBitmapInto(Bitmap bitmap, View view) {
						// The listener below sets the bitmap, so a hidden photo is never shown unprocessed.
					}
				}, displayOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						super.onLoadingComplete(uri, view, bitmap);

						// The condition needs all three: the viewed userInfo is a ResumeInfo, its
						// photoHideYN is Y, and the viewer is an applicant. In that case
						// HideImageTask processes the bitmap before it is set from the task
						// callback.
						if ((user.userInfo instanceof ResumeInfo) && ((ResumeInfo)user.userInfo).photoHideYN.equals("Y") && currentUser.type.equals("applicant")) {   /* hidden photo shown to applicants */
							new ImageUtils.HideImageTask(bitmap, new TaskCallback<ImageUtils.HideImageTask>() {
								@Override
								public void onTaskFinished(ImageUtils.HideImageTask task) {
									photoView.setImageBitmap(task.getBitmap());
								}
							}).execute();
						} else {
							photoView.setImageBitmap(bitmap);
						}
					}
				});
			} else {
				vh.profilePhotoConfirmTV.setVisibility(View.VISIBLE);
			}
		} else {
			vh.profilePhotoFL.setVisibility(View.GONE);
		}

		/* name */

		vh.nameTV.setText(userInfo.getListName());
		// The default color is set first so a recycled row drops the previous user's color. It is
		// overridden below for resumes with sex M or F and for job offers. A resume with a null or
		// other sex keeps the default.
		vh.nameTV.setTextColor(context.getResources().getColor(R.color.name_default_color));

		/* sex */

		if (userInfo instanceof ResumeInfo) {
			ResumeInfo resumeInfo = (ResumeInfo)userInfo;
			if (resumeInfo.sex != null && resumeInfo.sex.equals("M"))
				vh.nameTV.setTextColor(context.getResources().getColor(R.color.name_male_color));
			else if (resumeInfo.sex != null && resumeInfo.sex.equals("F"))
				vh.nameTV.setTextColor(context.getResources().getColor(R.color.name_female_color));
		} else if (userInfo instanceof JobOffer) {
			vh.nameTV.setTextColor(context.getResources().getColor(R.color.name_company_color));
		}

		/* recommend cnt */

		if (user.userInfo.recommendCnt > 0) {
			// For example, a recommendCnt of 3 shows (3), while 0 or below hides the label.
			vh.recommendCntTV.setVisibility(View.VISIBLE);
			vh.recommendCntTV.setText("(" + user.userInfo.recommendCnt + ")");
		} else {
			vh.recommendCntTV.setVisibility(View.GONE);
		}

		/* distance */

		vh.distanceTV.setText(AppUtils.distance(userInfo.latitude, userInfo.longitude) + "km");

		/* update date */

		if (tab == VIEW_TYPE_INTERVIEW) {
			// The interview tab shows time since interviewDate. Other tabs show time since
			// loginDate when AppConfig.USER_LIST_ORDER is loginDate, and since updateDate
			// otherwise.
			vh.updateDateTV.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(userInfo.interviewDate)));
		} else {
			if (!StringUtils.isEmpty(AppConfig.USER_LIST_ORDER) && AppConfig.USER_LIST_ORDER.equals("loginDate")) {
				vh.updateDateTV.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(userInfo.loginDate)));
			} else {
				vh.updateDateTV.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(userInfo.updateDate)));
			}
		}

		// The menu button only appears once setOnMenuClickListener has given the adapter a
		// listener. The click passes this row's user.
		if (menuClickListener != null) {
			vh.menuIB.setVisibility(View.VISIBLE);
			vh.menuIB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					menuClickListener.onClick(view, user);
				}
			});
		} else {
			vh.menuIB.setVisibility(View.GONE);
		}

		/* title */

		vh.titleTV.setText(StringUtils.isEmpty(userInfo.title) ? userInfo.content : userInfo.title.replace("\n", " "));

		/* area, category */

		userInfo.areas.sort();
		// Both lists are sorted before tags are added, so the row shows area tags in sorted order
		// followed by category tags.
		userInfo.categories.sort();

		// Clears tags left by this row's previous binding, since recycled rows keep their
		// children.
		vh.areaCategoryFL.removeAllViews();

		if (userInfo.areas != null && userInfo.areas.size() > 0) {
			for (ListItem item : userInfo.areas) {
				if (item != null) {
					// An express job offer, when showExpressJob is true, gets #EECCCC tags instead
					// of #EEEEEE. Null area entries are skipped.
					if (showExpressJob && userInfo instanceof JobOffer && ((JobOffer)userInfo).isExpress) {
						vh.areaCategoryFL.addView(item.getListItemView(context, Color.parseColor("#EECCCC")));
					} else {
						vh.areaCategoryFL.addView(item.getListItemView(context, Color.parseColor("#EEEEEE")));
					}
				}
			}
		}

		if (userInfo.categories != null && userInfo.categories.size() > 0) {
			for (Category category : userInfo.categories) {
				if (showExpressJob && userInfo instanceof JobOffer && ((JobOffer)userInfo).isExpress) {
					vh.areaCategoryFL.addView(category.getListItemView(context, Color.parseColor("#EECCCC")));
				} else {
					vh.areaCategoryFL.addView(category.getListItemView(context, Color.parseColor("#EEEEEE")));
				}
			}
		}

		/* info */

		vh.infoTV.setText(userInfo.getListInfo());

		/* bookmark button */
		if (tab == VIEW_TYPE_BOOKMARK) {
			// The bookmark button and its divider appear only on the bookmark tab. The label
			// reflects isBookmark at bind time, and a click requests the opposite state through
			// bookmarkCallback.
			vh.bookmarkBtn.setVisibility(View.VISIBLE);
			vh.buttonDividerTV.setVisibility(View.VISIBLE);

			if (user.isBookmark) {
				vh.bookmarkBtn.setText(Html.fromHtml("<font color=\"red\">★</font>찜해제"));
			} else {
				vh.bookmarkBtn.setText("☆찜하기");
			}

			vh.bookmarkBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					UserListAdapter.bookmark(context, user, bookmarkCallback);
				}
			});
		} else {
			vh.bookmarkBtn.setVisibility(View.GONE);
			vh.buttonDividerTV.setVisibility(View.GONE);
		}

		/* action button */

		if (currentUser.userid.equals(user.userid)) {
			// The first matching case wins. Your own row edits your profile. An external company
			// listing sends an external request. If the user has your type, or you are a company,
			// you get the message dialog. Otherwise the button toggles an interview application,
			// for example an applicant viewing a non-external company.
			vh.actionBtn.setText("정보수정");
			vh.actionBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent;

					// The editing activity is chosen by the user's type, and an unknown type makes
					// the click do nothing. The context is cast to Activity to get the result
					// back.
					if (user.type.equals("applicant")) {
						intent = new Intent(context, ProfileApplicantActivity.class);
					} else if (user.type.equals("company")) {
						intent = new Intent(context, ProfileCompanyActivity.class);
					} else {
						return;
					}
					((Activity)context).startActivityForResult(intent, REQUEST_CODE_PROFILE_UPDATE);
				}
			});
		} else if (user.type.equals("company") && ((JobOffer)user.userInfo).externalUserYN.equals("Y")) {
			// The label text comes from the JobOffer's external user type info.
			vh.actionBtn.setText(((JobOffer)user.userInfo).getExternalUserTypeInfo());
			vh.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UserListAdapter.externalRequest(context, user);
				}
			});
		} else if (currentUser.type.equals(user.type) || currentUser.type.equals("company")) {
			vh.actionBtn.setText("쪽지쓰기");
			vh.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SupportDialogs.checkAndShowMessageDialog(context, user, "user");
				}
			});
		} else {
			// The label follows isInterview at bind time. After a successful task
			// InterviewTaskCallback flips the flag and refreshes, so the label switches.
			vh.actionBtn.setText(user.userInfo.isInterview ? "지원취소" : "지원하기");
			vh.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserListAdapter.interview(context, user, interviewCallback);
				}
			});
		}

		/* express */
		if (showExpressJob && userInfo instanceof JobOffer && ((JobOffer)userInfo).isExpress) {
			// Express styling needs showExpressJob together with a JobOffer whose isExpress is
			// true; any other row gets the primary box background.
			vh.expressTV.setVisibility(View.VISIBLE);
			vh.itemLL.setBackgroundResource(R.drawable.box_active_x);
		} else {
			vh.expressTV.setVisibility(View.GONE);
			vh.itemLL.setBackgroundResource(R.drawable.box_primary_x);
		}

		// Highlights, for a company viewer, an applicant whose interview is set but not confirmed.
		// For example, isInterview true with interviewConfirmYN N gives #FFCCCC, while anything
		// else gives #EEEEEE.
		if (currentUser.type != null && currentUser.type.equals("company") &&
				user.type != null && user.type.equals("applicant") &&
				user.userInfo.isInterview && !user.userInfo.interviewConfirmYN.equals("Y")) {
			vh.parentView.setBackgroundColor(Color.parseColor("#FFCCCC"));
		} else {
			vh.parentView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when the list shifts.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to be below this count, and the two
		// values used, 1 and 2, are.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// EmptyUser entries become the promotional row, and everything else is treated as a User.
		Object obj = getItem(position);

		if (obj instanceof EmptyUser) {
			return ITEM_VIEW_TYPE_DUMMY;
		} else {
			return ITEM_VIEW_TYPE_USER;
		}
	}

	/**
	 * Returns the adapter's own list, not a copy. Changes made to it show only after
	 * notifyDataSetChanged.
	 */
	public UserList getUserArrayList() {
		return userList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int    itemViewType = getItemViewType(position);
		View   view         = null;
		ViewHolder vh           = null;

		if (itemViewType == ITEM_VIEW_TYPE_DUMMY) {
			// The promotional row is inflated fresh on every call and returned before any user
			// binding. Its button opens CompanyActivity with isExpress set to true. It asks for a
			// result with request code 2 when already inside CompanyActivity, and otherwise does a
			// plain start.
			View              inflate      = View.inflate(this.context, R.layout.item_express_list, null);

			inflate.findViewById(R.id.express_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, CompanyActivity.class);
					intent.putExtra("isExpress", true);

					if (context instanceof CompanyActivity) {
						((CompanyActivity)context).startActivityForResult(intent, 2);
					} else {
						context.startActivity(intent);
					}
				}
			});

			return inflate;
		} else {
			// A new row creates its ViewHolder, whose constructor stores it as the tag. A recycled
			// row reads that tag back.
			if (convertView == null) {
				view = View.inflate(this.context, R.layout.item_user, null);
				vh   = new ViewHolder(view);
			} else {
				view = convertView;
				vh   = (UserListAdapter.ViewHolder)view.getTag();
			}
		}

		// Only non-EmptyUser entries reach this cast, because promotional rows returned above.
		final User user = (User)getItem(position);

		// Fresh callbacks are built on every binding, each closing over this row's user. The row
		// gets express styling when its position is at most expressTagPosition. For example, with
		// expressTagPosition 2, rows 0 to 2 qualify if they are express job offers.
		UserListAdapter.setView(this.context, vh, this.viewType, user, new InterviewTaskCallback(this, user), new TaskCallback<BookmarkToggleTask>() {
			@Override
			public void onTaskFinished(BookmarkToggleTask task) {
				if (task.isSuccess()) {
					user.isBookmark = !user.isBookmark;
					notifyDataSetChanged();
				}
			}
		}, this.menuClickListener, this.imageLoader, this.displayOptions, position <= this.expressTagPosition);

		// Tapping anywhere on the card opens the user with REQUEST_CODE_VIEW, which needs the
		// context to be an Activity.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User.openUserActivity((Activity)context, user, REQUEST_CODE_VIEW);
			}
		});

		return view;
	}

	/**
	 * This only affects later getView calls, so visible rows keep their styling until the list is
	 * refreshed.
	 */
	public void setExpressTagPosition(int position) {
		this.expressTagPosition = position;
	}

	public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}

	/**
	 * Holds the card's widgets so getView and setView can rebind a recycled row without looking
	 * each one up again.
	 */
	public static class ViewHolder {
		public View          parentView;

		public LinearLayout  itemLL;

		public FrameLayout   profilePhotoFL;
		public ImageView     profilePhotoCIV;
		public ImageView     profilePhotoIV;
		public TextView      profilePhotoConfirmTV;

		public TextView      nameTV;
		public TextView      distanceTV;
		public TextView      recommendCntTV;
		public TextView      updateDateTV;
		public ImageButton   menuIB;
		public TextView      titleTV;
		public FlexboxLayout areaCategoryFL;
		public TextView      expressTV;
		public TextView      infoTV;
		public Button        bookmarkBtn;
		public TextView      buttonDividerTV;
		public Button        actionBtn;

		public ViewHolder(View parentView) {
			this.parentView      = parentView;

			this.itemLL          = parentView.findViewById(R.id.item_ll);

			this.profilePhotoFL  = parentView.findViewById(R.id.profile_photo_fl);
			this.profilePhotoCIV = parentView.findViewById(R.id.profile_photo_civ);
			this.profilePhotoIV  = parentView.findViewById(R.id.profile_photo_iv);
			this.profilePhotoConfirmTV = parentView.findViewById(R.id.profile_photo_confirm_tv);

			this.nameTV          = parentView.findViewById(R.id.name_tv);
			this.recommendCntTV  = parentView.findViewById(R.id.recommend_cnt_tv);
			this.distanceTV      = parentView.findViewById(R.id.distance_tv);
			this.updateDateTV    = parentView.findViewById(R.id.update_date_tv);
			this.menuIB          = parentView.findViewById(R.id.menu_ib);
			this.titleTV         = parentView.findViewById(R.id.title_tv);
			this.areaCategoryFL  = parentView.findViewById(R.id.area_category_fl);
			this.expressTV       = parentView.findViewById(R.id.express_tv);
			this.infoTV          = parentView.findViewById(R.id.info_tv);
			this.bookmarkBtn     = parentView.findViewById(R.id.bookmark_btn);
			this.buttonDividerTV = parentView.findViewById(R.id.button_divider_tv);
			this.actionBtn       = parentView.findViewById(R.id.action_btn);

			// getView depends on this tag to recover the holder from a recycled row.
			parentView.setTag(this);
		}
	}
}
