/*
 * Supplies the rows of a list of WorkItem posts, inflating item_work views and binding them
 * through a ViewHolder cached in each view's tag. getView fills in the poster's photo, name,
 * distance, update time, text, area and category. It then gives each row one action button, chosen
 * by how the signed-in user relates to the poster. The apply or cancel button calls interview,
 * which waits for a dialog click and runs an InterviewTask. On success it updates the shared
 * workList, and notifyDataSetChanged re-sorts that list before the redraw.
 */
package app.work.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.work.WorkActivity;
import com.privafen.app.work.WorkWriteActivity;

import app.task.TaskCallback;
import app.dialogs.SupportDialogs;
import app.pelrovia.InterviewDialogs;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.model.User;
import app.task.ExternalRequestTask;
import app.task.InterviewTask;
import app.util.AppUtils;
import app.work.WorkItem;
import app.work.WorkList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;

public class WorkListAdapter extends BaseAdapter {


	final Context mContext;

	WorkList workList = null;
	private final CurrentUser session = CurrentUser.getInstance();

	private DisplayImageOptions mDisplayOptions;
	private ImageLoader mImageLoader;



	public WorkListAdapter(Context context, WorkList _workList) {
		mContext = context;
		workList = _workList;

		initialize();

	}

	/**
	 * Guarantees getView a non-null workList (an empty one gives a count of 0), a configured
	 * ImageLoader and the thumbnail display options.
	 */
	private void initialize() {
		if (workList == null) {
			workList = new WorkList();
		}

		mImageLoader = ImageLoader.getInstance();

		// The shared ImageLoader needs a configuration before it can display anything, so
		// AppUtils.initAUIL runs only if none is set yet.
		if (!mImageLoader.isInited()) {
			AppUtils.initAUIL(mContext);
		}

		// Thumbnails are downsampled by powers of two and cached in memory only, never on disk.
		mDisplayOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(0)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.build();

	}

	/**
	 * Backs the external-user button. Once the ExternalRequestTask for the user's id finishes, the
	 * user's info, which must be a JobOffer, is handed the context.
	 */
	public void externalRequest(final Context context, final User user) {
		new ExternalRequestTask(context, user.userid, new TaskCallback<ExternalRequestTask>() {
			@Override
			public void onTaskFinished(ExternalRequestTask task) {

				((JobOffer)user.userInfo).externalRequest(context);

			}
		}).execute();
	}

	@Override
	public int getCount() {
		return workList.size();
	}

	@Override
	public Object getItem(int position) {
		return workList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Child views are looked up once per inflated row. Storing the holder as the view's tag lets
	 * getView reuse them from a recycled convertView.
	 */
	class ViewHolder {

		public FrameLayout profilePhotoFL;
		public ImageView profilePhotoIV;
		public TextView profilePhotoConfirmTV;

		public TextView nameTV;
		public TextView distanceTV;
		public TextView updateDateTV;
		public TextView titleTV;
		public TextView areaCategoryTV;
		public TextView infoTV;
		public Button actionBtn;

		public ViewHolder(View view) {

			profilePhotoFL = (FrameLayout) view.findViewById(R.id.profile_photo_fl);
			profilePhotoIV = (ImageView) view.findViewById(R.id.profile_photo_iv);
			profilePhotoConfirmTV = (TextView) view.findViewById(R.id.profile_photo_confirm_tv);

			nameTV = (TextView) view.findViewById(R.id.name_tv);
			distanceTV = (TextView) view.findViewById(R.id.distance_tv);
			updateDateTV = (TextView) view.findViewById(R.id.update_date_tv);
			titleTV = (TextView) view.findViewById(R.id.title_tv);
			areaCategoryTV = (TextView) view.findViewById(R.id.area_category_tv);
			infoTV = (TextView) view.findViewById(R.id.info_tv);
			actionBtn = (Button) view.findViewById(R.id.action_btn);

			view.setTag(this);
		}
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.item_work, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WorkItem item = (WorkItem) getItem(position);

		// A recycled view may still be loading the previous row's photo; cancelling that load
		// keeps the old photo off this row.
		if (mImageLoader.getLoadingUriForView(holder.profilePhotoIV) != null) {
			mImageLoader.cancelDisplayTask(holder.profilePhotoIV);
		}


		// 이미지 적용
		if (item.user.photoYN.equals("Y")) {
			// Example: photoYN "Y" with photoConfirmYN "N" shows only the confirmation text, while
			// both "Y" shows the thumbnail. Any other photoYN value hides the whole frame.
			holder.profilePhotoFL.setVisibility(View.VISIBLE);

			holder.profilePhotoIV.setVisibility(View.GONE);
			holder.profilePhotoConfirmTV.setVisibility(View.GONE);

			if (item.user.photoConfirmYN.equals("Y")) {
				holder.profilePhotoIV.setVisibility(View.VISIBLE);

				String imageUrl = item.user.getProfilePhotoUrl() + "&type=thumbNail";

				mImageLoader.displayImage(
								imageUrl,
								holder.profilePhotoIV,
								mDisplayOptions);
			} else {
				holder.profilePhotoConfirmTV.setVisibility(View.VISIBLE);
			}
		} else {
			holder.profilePhotoFL.setVisibility(View.GONE);
		}




		holder.nameTV.setText(item.user.userInfo.getListName());
		holder.distanceTV.setText(AppUtils.distance(item.latitude, item.longitude) + "km");

		holder.updateDateTV.setText(AppUtils.getDiffTime((AppUtils.getDateFromDateTime(item.updateDate))));
		holder.titleTV.setText(item.content);

		holder.areaCategoryTV.setText(item.area.getSimpleListSummary() + ", " + item.category.getListSummary());
		holder.infoTV.setText(item.getListInfo());

		// The branches are checked in order: own post, external poster, company session, and then
		// the apply or cancel toggle for everyone else.
		if (session.userid.equals(item.user.userid)) {

			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText("수정하기");
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, WorkWriteActivity.class);
					intent.putExtra("work", item);

					// Only WorkActivity gets a result back, under REQUEST_CODE_WRITE; any other
					// context starts the editor without one.
					if (mContext instanceof WorkActivity) {
						((WorkActivity)mContext).startActivityForResult(intent, WorkActivity.REQUEST_CODE_WRITE);
					} else {
						mContext.startActivity(intent);
					}

				}
			});

		} else if (((JobOffer)item.user.userInfo).externalUserYN.equals("Y")) {

			holder.actionBtn.setText(((JobOffer)item.user.userInfo).getExternalUserTypeInfo());
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					externalRequest(mContext, item.user);
				}
			});

		} else if (session.type.equals("company")) {
			holder.actionBtn.setVisibility(View.VISIBLE);
			holder.actionBtn.setText("쪽지쓰기");
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SupportDialogs.checkAndShowMessageDialog(mContext, item.user, "user");
				}
			});

		} else {
			holder.actionBtn.setVisibility(View.VISIBLE);
			// The label follows the poster's current isInterview flag, so it changes only when the
			// row is redrawn.
			holder.actionBtn.setText(item.user.userInfo.isInterview ? "지원취소" : "지원하기");
			holder.actionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					interview(mContext, item.user, new TaskCallback<InterviewTask>() {
						@Override
						public void onTaskFinished(InterviewTask task) {
							if (task.isSuccess() == true) {
								// InterviewTask was started with the same negation, so newValue is
								// the state that was just requested.
								boolean newValue = !item.user.userInfo.isInterview;

								workList.updateInterview(item.user.userid, newValue);

								if (newValue) {
									InterviewDialogs.showInterviewFinishDialog(mContext, item.user);
								} else {
									Toast.makeText(
											mContext,
											item.user.userInfo.name + "에 지원 취소하였습니다.",
											Toast.LENGTH_SHORT)
											.show();
								}

								// The sort and redraw here are what flip this row's button label
								// through the updated isInterview.
								notifyDataSetChanged();
							}
						}
					});
				}
			});
		}

		return convertView;
	}


	public WorkList getWorkArrayList() {
		return workList;
	}

	/**
	 * Nothing runs until the dialog from checkAndShowPelroVia is clicked. Then InterviewTask
	 * requests the opposite of the user's current isInterview and reports to callback.
	 */
	public void interview(final Context context, final User user, final TaskCallback<InterviewTask> callback) {
		SupportDialogs.checkAndShowPelroVia(context, user, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				new InterviewTask(context, user.userid, !user.userInfo.isInterview, callback).execute();

			}
		});
	}



	@Override
	public void notifyDataSetChanged() {

		// Every refresh sorts workList in place by WorkItem's natural order, so positions, which
		// also serve as item ids, can shift.
		Collections.sort(workList);

		super.notifyDataSetChanged();
	}



}
