/*
 * Builds and shows a report popup for either a talk or a reply, then sends the typed report. Both
 * public methods inflate the same popup_report layout and fill it from the author's data: profile
 * photo, name tinted by type or sex, distance and content. They pre-fill the input with
 * AppConfig.LAST_POPUP_MSG and open an AlertDialog. Pressing OK formats the report text and passes
 * it to a private sender, which starts ReportTask or ReplyReportTask with the caller's callback.
 * The image loader singleton is initialised lazily on each call before any of its methods are
 * used.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;
import app.config.AppConfig;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.model.UserInfo;
import app.resume.ResumeInfo;
import app.task.TaskCallback;
import app.talk2.Reply;
import app.talk2.Talk;
import app.talk3.ReplyReportTask;
import app.talk3.ReportTask;
import app.util.AppUtils;
import app.util.ImageUtils;

import com.privafen.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Holds only static methods and no fields, so each call builds its own view tree and keeps no
 * state between dialogs.
 */
public class ReportDialog {
    /**
     * Returns without showing anything if the talk, its user or that user's userInfo is null. The
     * callback is not called here; it reaches ReportTask only if OK is pressed with non-blank
     * text.
     */
    public static void showReportDialog (final Context context, final Talk talk, final TaskCallback callback) {
        if (talk == null || talk.user == null || talk.user.userInfo == null)
            return;

        // Inflated with a null parent; the dialog's container becomes its parent once show() runs,
        // which the padding reset after show() relies on.
        View popupView = View.inflate(context, R.layout.popup_report, null);
        TextView titleTv = (TextView)popupView.findViewById(R.id.title_tv);
        FrameLayout profilePhotoFl = (FrameLayout)popupView.findViewById(R.id.profile_photo_fl);
        ImageView profilePhotoCiv = (ImageView)popupView.findViewById(R.id.profile_photo_civ);
        ImageView profilePhotoIv = (ImageView)popupView.findViewById(R.id.profile_photo_iv);
        TextView profilePhotoConfirmTv = (TextView)popupView.findViewById(R.id.profile_photo_confirm_tv);
        TextView nameTv = (TextView)popupView.findViewById(R.id.name_tv);
        TextView distanceTv = (TextView)popupView.findViewById(R.id.distance_tv);
        TextView infoTv = (TextView)popupView.findViewById(R.id.info_tv);
        final EditText inputEt = (EditText)popupView.findViewById(R.id.input_et);
        TextView noticeTv = (TextView)popupView.findViewById(R.id.notice_tv);

        // ImageLoader is a process-wide singleton that must be initialised before
        // getLoadingUriForView or loadImage is called, so initAUIL runs only on the first use.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        // Thumbnails are subsampled by powers of two and cached in memory only, never on disk. The
        // view is not cleared before loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        final UserInfo userInfo = talk.user.userInfo;

        titleTv.setText("토크 신고하기");

        // Cancels any display task the loader still has registered for either photo view before a
        // new load is started.
        if (imageLoader.getLoadingUriForView(profilePhotoCiv)!= null)
            imageLoader.cancelDisplayTask(profilePhotoCiv);
        if (imageLoader.getLoadingUriForView(profilePhotoIv)!=null)
            imageLoader.cancelDisplayTask(profilePhotoIv);
        // photoYN decides whether the photo frame shows at all. Inside it, photoConfirmYN decides
        // between loading the picture and showing the confirm text. All three inner views start
        // hidden, so exactly one of them ends up visible.
        if (talk.user.photoYN.equals("Y")) {
            profilePhotoFl.setVisibility(View.VISIBLE);
            profilePhotoCiv.setVisibility(View.GONE);
            profilePhotoIv.setVisibility(View.GONE);
            profilePhotoConfirmTv.setVisibility(View.GONE);
            if (talk.user.photoConfirmYN.equals("Y")) {
                // A null or empty type, or any type other than "company", uses profilePhotoCiv;
                // only "company" uses profilePhotoIv. For example, type "applicant" gives
                // profilePhotoCiv.
                final ImageView photoView = (StringUtils.isEmpty(talk.user.type) || !talk.user.type.equals("company")) ? profilePhotoCiv : profilePhotoIv;
                photoView.setVisibility(View.VISIBLE);
                // loadImage is not bound to a view, so the listener must set the bitmap itself.
                // The "&type=thumbNail" suffix is added as an extra query parameter to the profile
                // URL.
                imageLoader.loadImage(talk.user.getProfilePhotoUrl() + "&type=thumbNail", options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The hidden version is shown only when all three hold: the author's info
                        // is a ResumeInfo, its photoHideYN is "Y", and the viewing user's type is
                        // "applicant". In every other case the raw bitmap is shown.
                        if (talk.user.userInfo instanceof ResumeInfo
                                && ((ResumeInfo)talk.user.userInfo).photoHideYN.equals("Y")
                                && CurrentUser.getInstance().type.equals("applicant")) {
                            // HideImageTask receives the loaded bitmap, and its callback puts
                            // task.getBitmap() into the same view chosen above.
                            new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    photoView.setImageBitmap(task.getBitmap());
                                }
                            }).execute();
                        } else {
                            photoView.setImageBitmap(loadedImage);
                        }
                    }
                });
            } else {
                profilePhotoConfirmTv.setVisibility(View.VISIBLE);
            }
        } else {
            profilePhotoFl.setVisibility(View.GONE);
        }

        nameTv.setText(userInfo.getListName());
        // The default colour is set first so that any case not matched below keeps it. Sex "M" and
        // "F" switch to the male and female colours; a null or other value stays default. JobOffer
        // authors get the company colour.
        nameTv.setTextColor(context.getResources().getColor(R.color.name_default_color));
        if (userInfo instanceof ResumeInfo) {
            ResumeInfo resumeInfo = (ResumeInfo)userInfo;
            if (resumeInfo.sex != null && resumeInfo.sex.equals("M"))
                nameTv.setTextColor(context.getResources().getColor(R.color.name_male_color));
            else if (resumeInfo.sex != null && resumeInfo.sex.equals("F"))
                nameTv.setTextColor(context.getResources().getColor(R.color.name_female_color));
        } else if (userInfo instanceof JobOffer) {
            nameTv.setTextColor(context.getResources().getColor(R.color.name_company_color));
        }

        // The text is whatever AppUtils.distance returns for the talk's coordinates, followed by
        // "km"; a result of 3.5 shows as "3.5km".
        distanceTv.setText(AppUtils.distance(talk.latitude, talk.longitude)+"km");
        infoTv.setText(talk.content);
        // Pre-fills the field with the last popup message from AppConfig, so the user can edit or
        // clear it before sending.
        inputEt.setText(AppConfig.LAST_POPUP_MSG);
        noticeTv.setText("* 신고 내용을 적어주세요.\n* 신고내용은 작성자에게 공개되지 않습니다.");

        // The cancel button has no listener, so it only dismisses the dialog and nothing is sent.
        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is trimmed and put after the talk's number and content.
                        // For idx 12, content "hi" and input " spam " the result is "#번호: 12\n#내용:
                        // hi\n\n#신고내용: spam". Nothing typed leaves content empty.
                        String content = inputEt.getText().toString().trim().length() == 0 ? "" : "#번호: "+talk.idx+"\n#내용: "+talk.content+"\n\n#신고내용: "+inputEt.getText().toString().trim();
                        sendArticleReport(context, talk, content, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();

        ((View)popupView.getParent()).setPadding(0,0,0,0);
    }

    /**
     * Mirrors showReportDialog for a Reply, differing only in the title, the source object and the
     * sender used. It likewise returns silently if the reply, its user or userInfo is null.
     */
    public static void showReplyReportDialog (final Context context, final Reply reply, final TaskCallback callback) {
        if (reply == null || reply.user == null || reply.user.userInfo == null)
            return;

        View popupView = View.inflate(context, R.layout.popup_report, null);
        TextView titleTv = (TextView)popupView.findViewById(R.id.title_tv);
        FrameLayout profilePhotoFl = (FrameLayout)popupView.findViewById(R.id.profile_photo_fl);
        ImageView profilePhotoCiv = (ImageView)popupView.findViewById(R.id.profile_photo_civ);
        ImageView profilePhotoIv = (ImageView)popupView.findViewById(R.id.profile_photo_iv);
        TextView profilePhotoConfirmTv = (TextView)popupView.findViewById(R.id.profile_photo_confirm_tv);
        TextView nameTv = (TextView)popupView.findViewById(R.id.name_tv);
        TextView distanceTv = (TextView)popupView.findViewById(R.id.distance_tv);
        TextView infoTv = (TextView)popupView.findViewById(R.id.info_tv);
        final EditText inputEt = (EditText)popupView.findViewById(R.id.input_et);
        TextView noticeTv = (TextView)popupView.findViewById(R.id.notice_tv);

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        final UserInfo userInfo = reply.user.userInfo;

        titleTv.setText("댓글 신고하기");

        if (imageLoader.getLoadingUriForView(profilePhotoCiv)!= null)
            imageLoader.cancelDisplayTask(profilePhotoCiv);
        if (imageLoader.getLoadingUriForView(profilePhotoIv)!=null)
            imageLoader.cancelDisplayTask(profilePhotoIv);
        // Same photo rules as for a talk: the frame is hidden without a photo, and the confirm
        // text replaces the picture when photoConfirmYN is not "Y".
        if (reply.user.photoYN.equals("Y")) {
            profilePhotoFl.setVisibility(View.VISIBLE);
            profilePhotoCiv.setVisibility(View.GONE);
            profilePhotoIv.setVisibility(View.GONE);
            profilePhotoConfirmTv.setVisibility(View.GONE);
            if (reply.user.photoConfirmYN.equals("Y")) {
                // Only a "company" type selects profilePhotoIv; a missing or other type selects
                // profilePhotoCiv.
                final ImageView photoView = (StringUtils.isEmpty(reply.user.type) || !reply.user.type.equals("company")) ? profilePhotoCiv : profilePhotoIv;
                photoView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(reply.user.getProfilePhotoUrl() + "&type=thumbNail", options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Applies the hide step under the same three conditions as the talk
                        // dialog, reading them from the reply's author.
                        if (reply.user.userInfo instanceof ResumeInfo
                                && ((ResumeInfo)reply.user.userInfo).photoHideYN.equals("Y")
                                && CurrentUser.getInstance().type.equals("applicant")) {
                            new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    photoView.setImageBitmap(task.getBitmap());
                                }
                            }).execute();
                        } else {
                            photoView.setImageBitmap(loadedImage);
                        }
                    }
                });
            } else {
                profilePhotoConfirmTv.setVisibility(View.VISIBLE);
            }
        } else {
            profilePhotoFl.setVisibility(View.GONE);
        }

        // Name colouring follows the same default-then-override order as in the talk dialog.
        nameTv.setText(userInfo.getListName());
        nameTv.setTextColor(context.getResources().getColor(R.color.name_default_color));
        if (userInfo instanceof ResumeInfo) {
            ResumeInfo resumeInfo = (ResumeInfo)userInfo;
            if (resumeInfo.sex != null && resumeInfo.sex.equals("M"))
                nameTv.setTextColor(context.getResources().getColor(R.color.name_male_color));
            else if (resumeInfo.sex != null && resumeInfo.sex.equals("F"))
                nameTv.setTextColor(context.getResources().getColor(R.color.name_female_color));
        } else if (userInfo instanceof JobOffer) {
            nameTv.setTextColor(context.getResources().getColor(R.color.name_company_color));
        }

        // Uses the reply's own latitude and longitude, not those of the talk it belongs to.
        distanceTv.setText(AppUtils.distance(reply.latitude, reply.longitude)+"km");
        infoTv.setText(reply.content);
        inputEt.setText(AppConfig.LAST_POPUP_MSG);
        noticeTv.setText("* 신고 내용을 적어주세요.\n* 신고내용은 작성자에게 공개되지 않습니다.");

        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same layout as the talk report, with the reply's idx and content.
                        String content = inputEt.getText().toString().trim().length() == 0 ? "" : "#번호: "+reply.idx+"\n#내용: "+reply.content+"\n\n#신고내용: "+inputEt.getText().toString().trim();
                        // Blank input reaches sendReplyReport as an empty string, which it rejects
                        // with a toast.
                        sendReplyReport(context, reply, content, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();

        ((View)popupView.getParent()).setPadding(0,0,0,0);
    }

    /**
     * Repeats the null checks so that nothing runs without a user id to report. Empty content,
     * which the dialog produces when the input is blank, shows a toast and starts no task. In that
     * case the callback is never invoked.
     */
    private static void sendArticleReport (Context context, Talk talk, String content, TaskCallback callback) {
        if (talk == null)
            return;
        if (talk.user == null || talk.user.userInfo == null)
            return;
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(context, "신고 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reports the talk author's userid with the formatted text. The callback is handed to
        // ReportTask unchanged, so the caller hears back only through that task.
        ReportTask task = new ReportTask(context, talk.user.userid, content, callback);
        task.execute();
    }

    /**
     * Same checks and flow as sendArticleReport, but for replies, sending through ReplyReportTask.
     */
    private static void sendReplyReport (Context context, Reply reply, String content, TaskCallback callback) {
        if (reply == null)
            return;
        if (reply.user == null || reply.user.userInfo == null)
            return;
        // A blank report shows the same prompt toast and returns before any task is created,
        // leaving the callback uncalled.
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(context, "신고 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the reply author's userid and the formatted text; the caller's callback goes to
        // ReplyReportTask as given.
        ReplyReportTask task = new ReplyReportTask(context, reply.user.userid, content, callback);
        task.execute();
    }
}
