/*
 * Builds and shows the talk dialogs: a recharge prompt, a reply-delete confirmation and a reply
 * write/edit form. The form's view comes from updateViewFromTalk or updateViewFromTalkReply, which
 * fill a shared header through loadProfilePhoto and setUserLabel. showTalkReplyWriteDialog then
 * creates a fresh Reply and hands it, with the dialog, to a show listener that performs
 * submission. The delete and write paths start background tasks that report to the caller's
 * TaskCallback. Each dialog clears its custom view's parent padding after show.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.more.ChargeActivity;

import app.talk3.ReplyDeleteTask;

import app.model.CurrentUser;
import app.model.User;

import org.apache.commons.lang3.StringUtils;

import app.util.AppUtils;
import app.util.ImageUtils;

import app.config.AppConfig;

import app.resume.ResumeInfo;

import app.talk2.Reply;
import app.talk2.Talk;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.task.TaskCallback;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TalkDialogs {
	
	/**
	 * Shows the frame only when the user has a photo. The image itself appears only once the photo
	 * is confirmed; otherwise the confirmation notice takes its place.
	 */
	private static void loadProfilePhoto(final Context context, final User user, FrameLayout photoFl, 
			final ImageView photoIv, TextView photoConfirmTv) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) AppUtils.initAUIL(context);

        // Thumbnails are cached in memory only, so nothing is written to disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        
        final CurrentUser currentUser = CurrentUser.getInstance();
		
        if (user.photoYN.equals("Y")) {
        	photoFl.setVisibility(View.VISIBLE);
        	// Image and notice start hidden, and exactly one of them is made visible below.
        	photoIv.setVisibility(View.GONE);
        	photoConfirmTv.setVisibility(View.GONE);
        	
			if (user.photoConfirmYN.equals("Y")) {
				photoIv.setVisibility(View.VISIBLE);
				// Loading is asynchronous, and the bitmap is set on the image view from the
				// completion callback rather than bound by the loader.
				imageLoader.loadImage(user.getProfilePhotoUrl()+"&type=thumbNail", options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						
						// Applicants see hidden profile photos only in processed form
						if (user.userInfo instanceof ResumeInfo && ((ResumeInfo)user.userInfo).photoHideYN.equals("Y") && currentUser.type.equals("applicant"))
							new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
								@Override
								public void onTaskFinished(ImageUtils.HideImageTask task) {
									photoIv.setImageBitmap(task.getBitmap());
								}
							}).execute();
						else
							photoIv.setImageBitmap(loadedImage);
					}
				});
			}
			else photoConfirmTv.setVisibility(View.VISIBLE);
		}
    	else photoFl.setVisibility(View.GONE);
    }
	
	/**
	 * Renders one HTML line: the elapsed time since regDate, the name coloured by sex or as a
	 * company, then age and distance when known. For example, with birthYear ending at 25 and a
	 * distance of 1.2, it becomes "<time> <font color=...>name</font> 25세 1.2km".
	 */
	private static void setUserLabel(Context context, User user, double latitude, double longitude, String regDate, TextView profileTv) {
		String name;
		int birthYear = -1;
		String labelForegroundColor = "#AAAAAA";
		String distanceStr = "";
		
		// A null user or an empty userid counts as a withdrawn member, shown with the grey
		// default, a fixed name, and no age or distance.
		if (user != null && !StringUtils.isEmpty(user.userid)) {
			if (user.userInfo instanceof ResumeInfo) {
				ResumeInfo resumeInfo = (ResumeInfo)user.userInfo;
				// A resume whose sex is neither M nor F keeps the grey default.
				if (resumeInfo.sex.equals("M"))
					labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
				else if (resumeInfo.sex.equals("F"))
					labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
				// Stays -1 for non-resume users, and it is appended below only when positive.
				birthYear = AppUtils.toggleAgeBirthYear(resumeInfo.birthYear);
			}
			else labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
			name = user.userInfo.name;
			// Distance is added only when both coordinates are positive, so zero coordinates mean
			// no location.
			if (latitude > 0d && longitude > 0d) distanceStr = AppUtils.distance(latitude, longitude) + "km";
		}
		else name = "탈퇴회원";
		
		String diffTimeStr = AppUtils.getDiffTime(AppUtils.getDateFromDateTime(regDate));
		
		String userNameAndAge = String.format("%s <font color=\"%s\">%s</font>", diffTimeStr, labelForegroundColor, name);
		if (birthYear > 0) userNameAndAge = userNameAndAge + String.format(" %s세", birthYear);
		if (!StringUtils.isEmpty(distanceStr)) userNameAndAge = userNameAndAge + " " + distanceStr;
		
		profileTv.setText(Html.fromHtml(userNameAndAge));
    }
	
	// Lets a focused EditText scroll its own content instead of the surrounding view
	public static void setEditTextScrollable(EditText editText) {		
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a focused field claims the gesture; an unfocused one leaves the parent free
				// to scroll.
				if (editText.hasFocus()) {
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            // Masking strips the pointer-index bits so the action compares correctly under
		            // multi-touch.
		            switch (event.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_SCROLL:
		                // A scroll event hands interception back to the parent and is consumed
		                // here.
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                return true;
		            }
		        }
				
				// Returning false lets the EditText handle the touch itself, and that handling
				// does the actual content scrolling.
				return false;
			}
		});
	}
	
	/**
	 * Asks the user to recharge after a reply could not be written for lack of credit. The
	 * positive button opens ChargeActivity with type "list".
	 */
	public static void showChargeDialog(final Context context) {
		View view = View.inflate(context, R.layout.popup_dialog, null);
		
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		titleTv.setText("확인");
		
		TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
		messageTv.setText("도토리가 부족하여 댓글을 쓰지 못하였습니다.\n도토리를 충전하시겠습니까?");
				
		// Use the Builder class for convenient dialog construction
	    AlertDialog dialog = new AlertDialog.Builder(context)
	    	.setView(view)
	        .setPositiveButton("충전", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	   			 	Intent intent = new Intent(context, ChargeActivity.class);
    	            intent.putExtra("type", "list");
    	            context.startActivity(intent);
	            }
	        })
	        .setNegativeButton(android.R.string.cancel, null)
	        .create();
	        
	    // The custom view gets its parent frame only when the dialog is shown, so the padding
	    // reset that follows must come after this call.
	    dialog.show();
	    
		((View)view.getParent()).setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Confirms and then deletes a reply by its idx, reporting through callback. A null reply shows
	 * nothing.
	 */
	public static void showTalkReplyDeleteDialog(final Context context, final Reply reply, final TaskCallback callback) {
		if (reply == null) return;
		
		// A depth above zero selects the reply-to-reply wording; zero selects the top-level
		// comment wording.
		String message = (reply.depth > 0 ? "답글" : "댓글") + "을 삭제하시겠습니까?";
		
		View view = View.inflate(context, R.layout.popup_dialog, null);
		
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		titleTv.setText("확인");
		
		TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
		messageTv.setText(message);
				
		// Use the Builder class for convenient dialog construction
	    AlertDialog dialog = new AlertDialog.Builder(context)
	    	.setView(view)
	        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	   			 	// Only the idx is sent, and the task starts after this click has closed the
	   			 	// dialog.
	   			 	new ReplyDeleteTask(context, reply.idx, callback).execute();
	            }
	        })
	        .setNegativeButton("취소", null)
	        .create();
	    dialog.show();
	    
	    ((View)view.getParent()).setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Opens the write form. With no reply it comments on the talk; with a reply and isEdit false
	 * it answers that reply; with isEdit true it edits that reply.
	 */
	public static void showTalkReplyWriteDialog(final Context context, final Talk talk, final Reply reply, 
			boolean isEdit, final TaskCallback callback) {
		// Editing needs an existing reply, so that case and a missing talk both return silently.
		if (talk == null || (reply == null && isEdit)) return;
		
		//Dialog Part
		AlertDialog dialog;
		
		final View view;
		
		if (reply == null) view = updateViewFromTalk(context, talk);
		else view = updateViewFromTalkReply(context, talk, reply, isEdit);
		
		EditText contentEt = (EditText) view.findViewById(R.id.content_et);
		
		// The submitted Reply is always new. For example, editing reply 7 under parent 3 sends idx
		// 7 and cPIdx 3, while answering reply 7 sends cPIdx 7 and leaves idx unset.
		final Reply newReply = new Reply();
		newReply.pIdx = talk.idx;
		if (isEdit) {
			newReply.idx = reply.idx;
			newReply.cPIdx = reply.cPIdx;
		}
		else if (reply != null) newReply.cPIdx = reply.idx;
		
		// Location is taken from AppConfig when the dialog opens, not from the reply being edited.
		newReply.latitude = AppConfig.latitude;
		newReply.longitude = AppConfig.longitude;

		// The positive button gets a null listener here because the show listener replaces its
		// handler to validate before closing.
		dialog = new AlertDialog.Builder(context)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		
		dialog.setOnShowListener(new ReplyWriteShowListener(dialog, contentEt, context, newReply, callback));
		
		dialog.show();
		
		((View)view.getParent()).setPadding(0, 0, 0, 0);
	}
	
	//=========================================================================
	// View Update
	//=========================================================================
	
	public static View updateViewFromTalk(Context context, Talk talk) {
		// Inflates the write form for a new comment: the talk author's photo, label, location and
		// date fill the header, the talk text goes below, and the notice is hidden.
		View view = View.inflate(context, R.layout.popup_talk_reply_write, null);
		
		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		FrameLayout photoFl = (FrameLayout) view.findViewById(R.id.profile_photo_fl);
		ImageView photoIv = (ImageView) view.findViewById(R.id.profile_photo_iv);
		TextView photoConfirmTv = (TextView) view.findViewById(R.id.profile_photo_confirm_tv);
		TextView profileTv = (TextView) view.findViewById(R.id.profile_tv);
		TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
		EditText contentEt = (EditText) view.findViewById(R.id.content_et);
		TextView noticeTv = (TextView) view.findViewById(R.id.notice_tv);
		
		titleTv.setText("댓글쓰기");
		contentEt.setHint("댓글을 입력해주세요.");
		loadProfilePhoto(context, talk.user, photoFl, photoIv, photoConfirmTv);
		setUserLabel(context, talk.user, talk.latitude, talk.longitude, talk.regDate, profileTv);
		contentTv.setText(talk.content);
		noticeTv.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * Inflates the same form for answering or editing a reply, with the header taken from the
	 * reply's author. Title and hint follow isEdit and depth, and an edit pre-fills the field.
	 */
	public static View updateViewFromTalkReply(Context context, Talk talk, Reply reply, boolean isEdit) {
		View view = View.inflate(context, R.layout.popup_talk_reply_write, null);

		TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
		FrameLayout photoFl = (FrameLayout) view.findViewById(R.id.profile_photo_fl);
		ImageView photoIv = (ImageView) view.findViewById(R.id.profile_photo_iv);
		TextView photoConfirmTv = (TextView) view.findViewById(R.id.profile_photo_confirm_tv);
		TextView profileTv = (TextView) view.findViewById(R.id.profile_tv);
		TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
		EditText contentEt = (EditText) view.findViewById(R.id.content_et);
		TextView noticeTv = (TextView) view.findViewById(R.id.notice_tv);
		
		// Depth 0 is a top-level comment and any other depth a reply; answering always gets the
		// reply wording.
		if (isEdit) {
			if (reply.depth == 0) {
				titleTv.setText("댓글수정");
				contentEt.setHint("댓글을 입력해주세요.");
			}
			else {
				titleTv.setText("답글수정");
				contentEt.setHint("답글을 입력해주세요.");
			}
			contentEt.setText(reply.content);
		}
		else {
			titleTv.setText("답글쓰기");
			contentEt.setHint("답글을 입력해주세요.");
		}
		loadProfilePhoto(context, reply.user, photoFl, photoIv, photoConfirmTv);
		setUserLabel(context, reply.user, reply.latitude, reply.longitude, reply.regDate, profileTv);
		
		contentTv.setText(talk.content);

		// The text view set to the talk above is overwritten below with the reply's own content,
		// shown as plain text unless the depth is 2.
		String content = reply.content;
		// Depth 2 replies render as HTML, prefixed by the target user's coloured name. Escaping
		// comes first so the <br/> and &nbsp; added next stay markup. \r\n is replaced before \n
		// so a CRLF gives one <br/>. Spaces become &nbsp; because HTML would collapse runs of
		// them.
		if (reply.depth == 2) {
			content = TextUtils.htmlEncode(content);
			content = content.replace("\r\n", "<br/>");
			content = content.replace("\n", "<br/>");
			content = content.replace(" ", "&nbsp;");
			
			String name;
			String labelForegroundColor = "#AAAAAA";
			// A missing target user or an empty userid falls back to the withdrawn-member name in
			// grey.
			if (reply.targetUser == null || StringUtils.isEmpty(reply.targetUser.userid)) name = "탈퇴회원";
			else {
				// Colours follow the same male, female and company scheme as setUserLabel.
				if (reply.targetUser.userInfo instanceof ResumeInfo) {
					ResumeInfo userInfo = (ResumeInfo)reply.targetUser.userInfo;
					if (userInfo.sex.equals("M"))
						labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
					else if (userInfo.sex.equals("F"))
						labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
				}
				else labelForegroundColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
				name = reply.targetUser.userInfo.name;
			}

			// For example, a grey target name with content "hi there" gives <font
			// color="#AAAAAA">name</font> hi&nbsp;there.
			content = String.format("<font color=\"%s\">%s</font> %s", labelForegroundColor, name, content);
			contentTv.setText(Html.fromHtml(content));
		}
		else contentTv.setText(content);
		
		noticeTv.setVisibility(View.GONE);
		
		return view;
	}

}
