/*
 * Shows an Android dialog for writing a message to another user and sends the typed text through
 * MessageHelper when OK is pressed. showMessageDialog fills the popup_send layout with the
 * recipient's photo, name, distance and title. It starts an asynchronous ChatLogLoader whose
 * result fills in the dotori cost notice after the dialog is already showing. The OK button passes
 * non-empty text to sendMessage, which builds a Message from the recipient's profile and posts it
 * asynchronously. The text is also stored in AppConfig.LAST_POPUP_MSG to prefill the next dialog,
 * and a 10004 result code opens showChargeDialog.
 */
package app.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.api.ApiResult;
import com.privafen.app.chat.ChatLogLoader;
import app.chat2.MessageHelper;
import app.config.AppConfig;
import app.job.JobOffer;
import com.privafen.app.message.model.Message;
import app.model.CurrentUser;
import app.model.User;
import app.model.UserInfo;
import com.privafen.app.more.ChargeActivity;
import app.resume.ResumeInfo;
import app.task.TaskCallback;
import app.util.AppUtils;
import app.util.ImageUtils;
import org.apache.commons.lang3.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MessageDialogs {
	public static final String MSG_TYPE_USER = "user";

    /**
     * Builds the outgoing Message from the recipient's profile. A ResumeInfo supplies name, sex
     * and birth year. Any other userInfo gets sex "N" and birth year 0, with the JobOffer name or
     * an empty nickname. user.userInfo must be non-null, because its coordinates are read below.
     */
    private static void sendMessage(final Context context, final User user, final String msgType, final String msg) {
        Message sendMsg = new Message();
        sendMsg.setType(Message.TYPE_SEND);
        sendMsg.setUserid(user.userid);

        if (user.userInfo instanceof ResumeInfo) {
            ResumeInfo resumeInfo = (ResumeInfo)user.userInfo;
            sendMsg.setNickname(resumeInfo.name);
            sendMsg.setSex(resumeInfo.sex);
            sendMsg.setBirthYear(resumeInfo.birthYear);
        } else {
            sendMsg.setNickname(user.userInfo instanceof JobOffer ? ((JobOffer) user.userInfo).name : "");
            sendMsg.setSex("N");
            sendMsg.setBirthYear(0);
        }

        sendMsg.setPhotoYN(user.photoYN);
        // Distance from the recipient's coordinates, sent as display text with a "km" suffix.
        sendMsg.setDistance(AppUtils.distance(user.userInfo.latitude, user.userInfo.longitude)+"km");
        sendMsg.setMsgType(msgType);
        sendMsg.setMsg(msg);

        // Stored before the send result is known, so the next showMessageDialog is prefilled with
        // this text whether or not the send succeeds.
        AppConfig.LAST_POPUP_MSG = msg;

        MessageHelper messageHelper = MessageHelper.getInstance(context);
        messageHelper.sendAsync(sendMsg, new MessageHelper.MessageSendListener() {
            @Override
            public void onPreMessageSend(AsyncTask<Void, Void, ApiResult> messageTask, Message userMsg) {

            }

            @Override
            public void onPostMessageSend(Message userMsg, ApiResult apiResult) {
                // 10001 gives the fixed success toast. Every other code shows the server's result
                // message, and 10004 also opens the charge dialog.
                int stateCode = apiResult.getResultCode();

                if (stateCode == 10001) {
                    Toast.makeText(context, "쪽지를 보냈습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, apiResult.getResultMsg(), Toast.LENGTH_SHORT).show();

                    // 도토리 부족
                    if (stateCode == 10004) {
                        showChargeDialog(context);
                    }
                }
            }
        });
    }

    /**
     * Confirmation dialog built from the popup_dialog layout. The positive button opens
     * ChargeActivity, and cancel only dismisses the dialog.
     */
    public static void showChargeDialog(final Context context) {
        View titleView = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView)titleView.findViewById(R.id.title_tv)).setText("확인");
        ((TextView)titleView.findViewById(R.id.message_tv)).setText("도토리가 부족하여 쪽지를 쓰지 못하였습니다.\n도토리 충전을 하시겠습니까?");
        new AlertDialog.Builder(context)
                .setView(titleView)
                .setPositiveButton("충전", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, ChargeActivity.class);
                        // ChargeActivity receives the extra "type" with the value "list".
                        intent.putExtra("type", "list");
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        ((View) titleView.getParent()).setPadding(0, 0, 0, 0);
    }

    /**
     * Returns without showing anything when there is no user or no userInfo, since the name,
     * distance and title all come from userInfo.
     */
    public static void showMessageDialog(final Context context, final User user, final String msgType) {
        if (user == null || user.userInfo == null) {
            return;
        }

        View contentView = View.inflate(context, R.layout.popup_send, null);
        final FrameLayout profilePhotoFl = (FrameLayout)contentView.findViewById(R.id.profile_photo_fl);
        final ImageView profilePhotoCiv = (ImageView)contentView.findViewById(R.id.profile_photo_civ);
        final ImageView profilePhotoIv = (ImageView)contentView.findViewById(R.id.profile_photo_iv);
        TextView confirmTv = (TextView)contentView.findViewById(R.id.profile_photo_confirm_tv);
        TextView nameTv = (TextView)contentView.findViewById(R.id.name_tv);
        TextView distanceTv = (TextView)contentView.findViewById(R.id.distance_tv);
        TextView titleTv = (TextView)contentView.findViewById(R.id.title_tv);
        final EditText contentEt = (EditText)contentView.findViewById(R.id.input_et);
        final TextView noticeTv = (TextView)contentView.findViewById(R.id.notice_tv);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader must be initialised before loadImage is called, so initAUIL runs
        // here the first time it is needed.
        if(!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        // Thumbnails are downsampled by powers of two and cached in memory only, not on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        final UserInfo userInfo = user.userInfo;
        // Cancels any display task the loader still has registered for either photo view before a
        // new load starts.
        if (imageLoader.getLoadingUriForView(profilePhotoCiv) != null) {
            imageLoader.cancelDisplayTask(profilePhotoCiv);
        }
        if (imageLoader.getLoadingUriForView(profilePhotoIv) != null) {
            imageLoader.cancelDisplayTask(profilePhotoIv);
        }

        // With a photo, the frame is shown and all three children are hidden first; then exactly
        // one of them is made visible below.
        if(user.photoYN.equals("Y")) {
            // 사진이 있는 경우
            profilePhotoFl.setVisibility(View.VISIBLE);
            // 일단 사진과 확인 상태 안 보이게
            profilePhotoCiv.setVisibility(View.GONE);
            profilePhotoIv.setVisibility(View.GONE);
            confirmTv.setVisibility(View.GONE);

            // An unconfirmed photo is never loaded, and only the confirmation label appears in its
            // place.
            if (user.photoConfirmYN.equals("Y")) {
                // 사진 보이게 처리 (사장인 경우에는 profile_photo_iv 사용)
                ImageView photoTarget = profilePhotoCiv;
                // A user of type "company" uses the plain image view; every other type, including
                // a null or empty type, uses profilePhotoCiv.
                if (!StringUtils.isEmpty(user.type) && user.type.equals("company")) {
                    photoTarget = profilePhotoIv;
                }
                photoTarget.setVisibility(View.VISIBLE);
                final ImageView target = photoTarget;
                // loadImage delivers a bitmap instead of binding to a view, so the callback
                // chooses the target and sets the image itself. "&type=thumbNail" is appended as
                // an extra query parameter.
                imageLoader.loadImage(user.getProfilePhotoUrl() + "&type=thumbNail", options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // 이력서를 보고 있는데, 사진 가리기가 설정되어 있는 경우
                        if (user.userInfo instanceof ResumeInfo && ((ResumeInfo) user.userInfo).photoHideYN.equals("Y") &&
                                CurrentUser.getInstance().type.equals("applicant")) {
                            // The photo is processed before display only when the recipient's
                            // resume has photoHideYN "Y" and the current user's type is
                            // "applicant"; the processed bitmap is set once the task finishes.
                            new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    target.setImageBitmap(task.getBitmap());
                                }
                            }).execute();
                        } else {
                            target.setImageBitmap(loadedImage);
                        }
                    }
                });
            } else {
                // 사진 확인 전이면 확인 상태 보이게 처리
                confirmTv.setVisibility(View.VISIBLE);
            }
        } else {
            profilePhotoFl.setVisibility(View.GONE);
        }

        // The default color is set first and then overridden: M or F on a ResumeInfo picks the
        // male or female color, and a JobOffer picks the company color. A ResumeInfo with any
        // other sex keeps the default.
        nameTv.setText(userInfo.getListName());
        nameTv.setTextColor(context.getResources().getColor(R.color.name_default_color));

        if (userInfo instanceof ResumeInfo) {
            if (((ResumeInfo)userInfo).sex != null && ((ResumeInfo)userInfo).sex.equals("M")) {
                nameTv.setTextColor(context.getResources().getColor(R.color.name_male_color));
            } else if (((ResumeInfo)userInfo).sex != null && ((ResumeInfo)userInfo).sex.equals("F")) {
                nameTv.setTextColor(context.getResources().getColor(R.color.name_female_color));
            }
        } else if (userInfo instanceof JobOffer)  {
            nameTv.setTextColor(context.getResources().getColor(R.color.name_company_color));
        }

        distanceTv.setText(AppUtils.distance(userInfo.latitude, userInfo.longitude) + "km");
        // Falls back to the content text when the title is empty.
        titleTv.setText(StringUtils.isEmpty(userInfo.title) ? userInfo.content : userInfo.title);
        contentEt.setText(AppConfig.LAST_POPUP_MSG);

        // 대화 기록 여부에 따라 차감될 도토리 개수를 안내한다.
        new ChatLogLoader(context, user.userid, new TaskCallback<ChatLogLoader>() {
            @Override
            public void onTaskFinished(ChatLogLoader task) {
                // Stays 0 when the chat log loads successfully and already has entries, so
                // messaging someone already talked to is shown as free.
                int dotori = 0;

                // First-contact cost, checked in order. A company sender whose own JobOffer has
                // adultYN "Y" pays the adult company cost. Otherwise, matching user types pay the
                // same-type cost. Anything else, including a null type on either side, pays the
                // different-type cost. For example, an applicant writing to a company falls to
                // MESSAGE_DIFF_TYPE_DOTORI.
                if (!task.isSuccess() || !task.hasChatLog()) {  // 처음 보는 친구
                    if (CurrentUser.getInstance() != null && CurrentUser.getInstance().type != null &&
                        user != null && user.type != null && CurrentUser.getInstance().type.equals("company")
                            && ((JobOffer)CurrentUser.getInstance().userInfo).adultYN.equals("Y")) {
                        dotori = AppConfig.MESSAGE_ADULT_COMPANY_DOTORI;
                    } else if (CurrentUser.getInstance() != null && CurrentUser.getInstance().type != null &&
                            user != null && user.type != null && CurrentUser.getInstance().type.equals(user.type)) {
                    // 두 유저가 같은 타입
                        dotori = AppConfig.MESSAGE_SAME_TYPE_DOTORI;
                    } else {
                        dotori = AppConfig.MESSAGE_DIFF_TYPE_DOTORI;
                    }
                }

                // Informational only. The OK handler sends regardless of this value, and the only
                // charge prompt comes from the 10004 result in sendMessage.
                noticeTv.setText(String.format("* 쪽지 발송시에 도토리 %d개가 차감됩니다.\n* 현재 도토리 %d개를 소지하고 있습니다.", dotori, CurrentUser.getInstance().dotori));
            }
        }).execute();

        new AlertDialog.Builder(context)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so input made only of whitespace counts as empty.
                        // In that case a toast is shown and nothing is sent, though AlertDialog's
                        // button handling still closes the dialog.
                        String content = contentEt.getText().toString().trim();

                        if (content.length() == 0) {
                            Toast.makeText(context, "메세지를 입력해주세요.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        sendMessage(context, user, msgType, content);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        ((View) contentView.getParent()).setPadding(0, 0, 0, 0);

    }
}
