/*
 * Builds and shows the app's AlertDialogs: a prompt to buy dotori that opens ChargeActivity, a
 * confirmation that deletes a comment through DeleteRecommendTask, and a comment-writing form
 * showing the target user's photo, name, distance and title along with the dotori cost. Every
 * method is static and keeps no state between calls. The write form hands its dialog, edit text,
 * user and callback to WriteDialogShowListener, whose SubmitClickListener checks the text and
 * starts RecommendWriteTask. The caller's TaskCallback is passed on to the delete or write task
 * rather than called here.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.more.ChargeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.model.CurrentUser;
import app.model.User;
import app.model.UserInfo;
import org.apache.commons.lang3.StringUtils;
import app.config.AppConfig;
import app.resume.ResumeInfo;
import app.util.AppUtils;
import app.util.ImageUtils;
import app.job.JobOffer;
import app.task.TaskCallback;
import app.relation.RelationRecord;
import app.recommend.task.DeleteRecommendTask;

public class DialogHelper {

	/**
	 * Shown when a comment could not be posted for lack of dotori; the custom layout supplies the
	 * title and message instead of the builder's own fields.
	 */
	public static void showChargeDialog(final Context context) {
		View view = View.inflate(context, R.layout.popup_dialog, null);

		((TextView) view.findViewById(R.id.title_tv)).setText("확인");
		((TextView) view.findViewById(R.id.message_tv)).setText("도토리가 부족하여 댓글을 쓰지 못하였습니다.\n도토리를 충전하시겠습니까?");

		// The padding below is cleared only after show(), once the custom view has been placed in
		// the dialog's frame and so has a parent.
		new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton("충전", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, ChargeActivity.class);
						intent.putExtra("type","list");
						context.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();

		((View) view.getParent()).setPadding(0, 0, 0, 0);
	}

	/**
	 * idx is passed unchanged to DeleteRecommendTask; nothing runs unless the user confirms, and
	 * listener goes to the task rather than being invoked here.
	 */
	public static void showRecommendDeleteDialog(final Context context, final int idx,final TaskCallback listener) {
		new AlertDialog.Builder(context)
				.setTitle("삭제하기")
				.setMessage("댓글을 삭제하시겠습니까?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteRecommendTask(context, idx, listener).execute();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}

	/**
	 * A non-null relation prefills the text and shows no dotori notice; a null relation is a new
	 * comment whose cost depends on the current user's type.
	 */
	public static void showRecommendWriteDialog(final Context context, final User user, final RelationRecord relation, final TaskCallback callback) {
		// Without a user or user info there is nothing to show, so no dialog appears and callback
		// is never reached.
		if(user == null || user.userInfo== null) {
			return;
		}
		
		View view = View.inflate(context, R.layout.popup_recommend, null);
		
		// 타이틀
		TextView tTitleTv = (TextView)view.findViewById(R.id.t_title_tv);
		
		// 프로필 사진
		FrameLayout profilePhotoFl = (FrameLayout)view.findViewById(R.id.profile_photo_fl);
		final ImageView profilePhotoCiv = (ImageView)view.findViewById(R.id.profile_photo_civ);
		final ImageView profilePhotoIv = (ImageView)view.findViewById(R.id.profile_photo_iv);
		final TextView profilePhotoConfirmTv = (TextView)view.findViewById(R.id.profile_photo_confirm_tv);
		
		TextView nameTv = (TextView)view.findViewById(R.id.name_tv);
		TextView distanceTv = (TextView)view.findViewById(R.id.distance_tv);
		TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
		final EditText contentEt = (EditText)view.findViewById(R.id.content_et);
		TextView noticeTv = (TextView)view.findViewById(R.id.notice_tv);
		
		// view init
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		// The shared ImageLoader singleton must be configured before use; initAUIL does it here if
		// no earlier screen has.
		if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }	
		
		// Caches in memory only, downsamples by powers of two and loads without delay;
		// resetViewBeforeLoading false leaves the view's current content until the bitmap arrives.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .resetViewBeforeLoading(false)
        .delayBeforeLoading(0)
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .build();
		
		boolean isResume = false;
        if(user.userInfo instanceof ResumeInfo) {
        	isResume = true;
        }
        
        UserInfo info = user.userInfo;
     
        tTitleTv.setText("댓글쓰기");
        
        // 프로필 사진
        if(imageLoader.getLoadingUriForView(profilePhotoCiv) !=null) {
            // Drops any display task still bound to either photo view so a late result cannot
            // overwrite this dialog's image.
            imageLoader.cancelDisplayTask(profilePhotoCiv);
        }
        if(imageLoader.getLoadingUriForView(profilePhotoIv) !=null) {
            imageLoader.cancelDisplayTask(profilePhotoIv);
        }
        
        // photoYN not "Y" hides the whole photo frame; "Y" with photoConfirmYN not "Y" shows only
        // the confirmation text; both "Y" load the photo into one of the two image views.
        if(user.photoYN.equals("Y")) {
        	profilePhotoFl.setVisibility(View.VISIBLE);
        	profilePhotoCiv.setVisibility(View.GONE);
        	profilePhotoIv.setVisibility(View.GONE);
        	profilePhotoConfirmTv.setVisibility(View.GONE);
            if(user.photoConfirmYN.equals("Y")) {
                ImageView photoView = profilePhotoCiv;
                // Company users get profile_photo_iv, everyone else profile_photo_civ; a null or
                // empty type falls to the latter.
                if(!StringUtils.isEmpty(user.type) && user.type.equals("company")) {
                    photoView = profilePhotoIv;
                }
                photoView.setVisibility(View.VISIBLE);
                final ImageView photoView2 = photoView;
                // loadImage is not bound to a view, so the listener sets the bitmap itself through
                // photoView2, the final copy the anonymous class can capture.
                imageLoader.loadImage(user.getProfilePhotoUrl()+"&type=thumbNail", options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // When the viewed user has a resume with photoHideYN "Y" and the viewer is
                        // an applicant, the bitmap first goes through HideImageTask and the view
                        // receives that task's result; otherwise the loaded bitmap is shown as is.
                        if (user.userInfo instanceof ResumeInfo &&
								((ResumeInfo) user.userInfo).photoHideYN.equals("Y") &&
								CurrentUser.getInstance().type.equals("applicant")) {
                            new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask taskResult) {
                                    photoView2.setImageBitmap(taskResult.getBitmap());
                                }
                            }).execute();
                        } else {
                            photoView2.setImageBitmap(loadedImage);
                        }

                    }
                });
            } else {
                profilePhotoConfirmTv.setVisibility(View.VISIBLE);
            }
        } else {
        	profilePhotoFl.setVisibility(View.GONE);
        }
        
        // 이름 
        nameTv.setText(info.getListName());
        // The default color is set first and then overridden: a resume with sex "M" or "F" gets
        // the male or female color, a JobOffer gets the company color, and any other sex value
        // keeps the default.
        nameTv.setTextColor(context.getResources().getColor(R.color.name_default_color));
        if(info instanceof ResumeInfo) {
        	ResumeInfo resumeInfo = (ResumeInfo)info;
        	if(resumeInfo.sex != null && resumeInfo.sex.equals("M")) {
        		nameTv.setTextColor(context.getResources().getColor(R.color.name_male_color));
        	} else if(resumeInfo.sex != null && resumeInfo.sex.equals("F")) {
        		nameTv.setTextColor(context.getResources().getColor(R.color.name_female_color));
        	}
        } else if(info instanceof JobOffer ) {
        	nameTv.setTextColor(context.getResources().getColor(R.color.name_company_color));
        }
        
        // 거리
        distanceTv.setText(AppUtils.distance(info.latitude,info.longitude)+"km");
        
        // 타이틀
        titleTv.setText(StringUtils.isEmpty(info.title)?info.content:info.title);
        
		// A cost applies only to new comments. Example: a "company" viewer whose JobOffer has
		// adultYN "Y" pays RECOMMEND_WRITE_ADULT_COMPANY_DOTORI; a non-company viewer whose type
		// equals the target's type pays RECOMMEND_WRITE_DOTORI; any other viewer pays 0.
		int dotoriCount = 0;
		if(relation == null) {
			if(CurrentUser.getInstance().type.equals("company")) {
		        // A company viewer's userInfo must be a JobOffer for this cast to succeed.
		        if(((JobOffer) CurrentUser.getInstance().userInfo).adultYN.equals("Y")) {
		        	dotoriCount = AppConfig.RECOMMEND_WRITE_ADULT_COMPANY_DOTORI;
		        } else {
		        	dotoriCount = AppConfig.RECOMMEND_WRITE_DOTORI;
		        }
			} else if(CurrentUser.getInstance().type.equals(user.type)) {
				// 동일회원
				dotoriCount = AppConfig.RECOMMEND_WRITE_DOTORI;
			} else {
				dotoriCount = 0;
			}
		}
        
		// The notice states the cost and the viewer's current dotori balance; at zero cost it is
		// hidden entirely.
		if(dotoriCount > 0) {
		    noticeTv.setVisibility(View.VISIBLE);
		    noticeTv.setText(String.format("* 댓글 작성시 도토리 %d개가 차감됩니다.\n* 현재 도토리 %d개를 소지하고 있습니다.", dotoriCount, CurrentUser.getInstance().dotori));
		} else {
			noticeTv.setVisibility(View.GONE);
		}
        
		if(relation != null) {
			contentEt.setText(relation.content);
		}
		
		// The positive button gets a null listener here because the builder's handler would
		// dismiss the dialog on every click; its real handler is attached in
		// WriteDialogShowListener once the button exists.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		
		dialog.setOnShowListener(new WriteDialogShowListener(dialog, contentEt, context, user, callback));
		
		// show() must come before the padding is cleared, because the custom view gets its parent
		// only when the dialog installs it.
		dialog.show();
		

		((View) view.getParent()).setPadding(0, 0, 0, 0);
	}
	
	// Keeps touch scrolling inside the focused edit text instead of its scrolling parent
	public static void setEditTextScrollable(final EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editText.hasFocus()) {
					// While the field has focus, its ancestors are told not to intercept, so drags
					// scroll the text; without focus the parent handles touches normally.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Masking strips the pointer index bits, so multi-touch events compare by
					// action type alone.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					// A scroll action, such as a mouse wheel, hands interception back to the
					// parent and is consumed here.
					case MotionEvent.ACTION_SCROLL:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						return true;
					}
				}
				// Returning false lets the EditText's own touch handling for the cursor, selection
				// and text scrolling proceed.
				return false;
			}
		});
	}
	

}
