/*
 * Builds and shows a report dialog about another user. It fills a popup layout with that user's
 * photo, name, distance and listing text, and prefills the input from AppConfig.LAST_POPUP_MSG. On
 * OK the trimmed text goes to sendReport, which checks it and runs a ReportTask with the caller's
 * callback. Photos come through the shared image loader, which is initialised through AppUtils if
 * needed, and may pass through ImageUtils.HideImageTask before display.
 */
package app.report;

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

import com.privafen.app.R;

import app.model.CurrentUser;
import app.model.User;
import app.model.UserInfo;

import app.task.ReportTask;

import app.config.AppConfig;

import app.resume.ResumeInfo;

import app.job.JobOffer;

import app.util.AppUtils;
import app.util.ImageUtils;

import org.apache.commons.lang3.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.task.TaskCallback;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ReportDialog {

    /**
     * Returns without feedback when there is no target or userid. StringUtils.isEmpty counts both
     * null and "" as empty, and the caller trims first, so whitespace-only input also gets the
     * toast.
     */
    private static void sendReport(Context context, final User toUser, String content, TaskCallback callback) {

        if (toUser == null || toUser.userid == null) { return; }

        if (StringUtils.isEmpty(content)) {
            Toast.makeText(context, "신고 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is handed to ReportTask unchanged, so the caller learns the outcome through
        // ReportTask.
        new ReportTask(context, toUser.userid, content, callback).execute();

    }

    public static void showReportDialog(final Context context, final User user, final TaskCallback callback) {

        // userInfo is required because the name, distance and text below all read from it; without
        // it no dialog is shown.
        if (user == null || user.userInfo == null) { return; }

        View reportDialogView = View.inflate(context, R.layout.popup_report, null);

        TextView titleTv = reportDialogView.findViewById(R.id.title_tv);
        final FrameLayout profilePhotoFl = reportDialogView.findViewById(R.id.profile_photo_fl);
        final ImageView profilePhotoCiv = reportDialogView.findViewById(R.id.profile_photo_civ);
        final ImageView profilePhotoIv = reportDialogView.findViewById(R.id.profile_photo_iv);
        TextView profilePhotoConfirmTv = reportDialogView.findViewById(R.id.profile_photo_confirm_tv);

        TextView nameTv = reportDialogView.findViewById(R.id.name_tv);
        TextView distanceTv = reportDialogView.findViewById(R.id.distance_tv);
        TextView infoTv = reportDialogView.findViewById(R.id.info_tv);

        final EditText inputEt = reportDialogView.findViewById(R.id.input_et);
        TextView noticeTv = reportDialogView.findViewById(R.id.notice_tv);

        // The loader is a process singleton and must be initialised before any of the calls below
        // use it.
        ImageLoader imgLoader = ImageLoader.getInstance();
        if (!imgLoader.isInited()) {
            AppUtils.initAUIL(context);
        }
        // Caches in memory only, never on disk, decodes with power-of-two sampling and leaves the
        // view as it is while loading.
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        final UserInfo userInfo = user.userInfo;

        titleTv.setText("허위/마감공고 신고하기");

        // 사진
        if (imgLoader.getLoadingUriForView(profilePhotoCiv) != null) {
            imgLoader.cancelDisplayTask(profilePhotoCiv);
        }
        if (imgLoader.getLoadingUriForView(profilePhotoIv) != null) {
            imgLoader.cancelDisplayTask(profilePhotoIv);
        }
        // There are three outcomes. A confirmed photo shows the frame with one image view. An
        // unconfirmed photo shows only the confirm text. With no photo the whole frame is hidden.
        if (user.photoYN.equals("Y")) {
            profilePhotoFl.setVisibility(View.VISIBLE);
            profilePhotoCiv.setVisibility(View.GONE);
            profilePhotoIv.setVisibility(View.GONE);
            profilePhotoConfirmTv.setVisibility(View.GONE);
            if (user.photoConfirmYN.equals("Y")) {
                // Type "company" uses profilePhotoIv; any other type, including null or empty,
                // uses profilePhotoCiv.
                final ImageView photoView = StringUtils.isEmpty(user.type) || !user.type.equals("company") ? profilePhotoCiv : profilePhotoIv;
                photoView.setVisibility(View.VISIBLE);
                // loadImage returns the bitmap instead of binding it, so it can be processed
                // before it is set on photoView; the thumbnail variant is requested through the
                // added query parameter.
                imgLoader.loadImage(user.getProfilePhotoUrl() + "&type=thumbNail", imgOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The bitmap goes through HideImageTask only when three things hold: the
                        // target's info is a ResumeInfo, its photoHideYN is "Y", and the current
                        // user's type is "applicant". The processed bitmap is set when the task
                        // finishes; in every other case the loaded bitmap is shown as is.
                        if (user.userInfo instanceof ResumeInfo && ((ResumeInfo) user.userInfo).photoHideYN.equals("Y") && CurrentUser.getInstance().type.equals("applicant")) {
                            ImageUtils.HideImageTask task = new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    photoView.setImageBitmap(task.getBitmap());
                                }
                            });
                            task.execute();
                        }
                        else {
                            photoView.setImageBitmap(loadedImage);
                        }
                    }
                });
            }
            else {
                profilePhotoConfirmTv.setVisibility(View.VISIBLE);
            }
        }
        else {
            profilePhotoFl.setVisibility(View.GONE);
        }

        // 이름
        nameTv.setText(userInfo.getListName());
        // The default colour is set first, so it stays for any ResumeInfo whose sex is not "M" or
        // "F" and for any other info type.
        nameTv.setTextColor(context.getResources().getColor(R.color.name_default_color));
        if (userInfo instanceof ResumeInfo) {
            ResumeInfo resumeInfo = (ResumeInfo)userInfo;
            if (resumeInfo.sex != null && resumeInfo.sex.equals("M")) {
                nameTv.setTextColor(context.getResources().getColor(R.color.name_male_color));
            }
            else if (resumeInfo.sex != null && resumeInfo.sex.equals("F")) {
                nameTv.setTextColor(context.getResources().getColor(R.color.name_female_color));
            }

        }
        else if (userInfo instanceof JobOffer) {
            nameTv.setTextColor(context.getResources().getColor(R.color.name_company_color));
        }

        // 거리
        distanceTv.setText(AppUtils.distance(userInfo.latitude, userInfo.longitude) + "km");

        // 내용
        infoTv.setText(StringUtils.isEmpty(userInfo.title) ? userInfo.content : userInfo.title);

        // Input
        inputEt.setText(AppConfig.LAST_POPUP_MSG);

        noticeTv.setText("* 허위 정보가 있다면 허위 내용을 적어주세요.\n* 신고내용은 공고 등록자에게 공개되지 않습니다.");

        // OK sends the trimmed input through sendReport; Cancel has no listener, so it only
        // dismisses.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(reportDialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendReport(context, user, inputEt.getText().toString().trim(), callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();

        ((View)reportDialogView.getParent()).setPadding(0, 0, 0, 0);
    }

}
