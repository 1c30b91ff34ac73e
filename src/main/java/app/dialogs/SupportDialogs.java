/*
 * Gates three actions behind a certification check and sends the user either to the requested
 * dialog or to a certification prompt. Each checkAndShow method runs a CertCheckTask with a
 * feature key. When the task finishes, a result code of RESULT_CODE_CERT leads to
 * showCertificationDialog with finishActivity false. Any other code opens the interview, message
 * or recommendation dialog with the arguments captured by the callback.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.certification.CertificationActivity;

import app.certification.CertCheckTask;
import app.dialog.DialogHelper;
import app.pelrovia.InterviewDialogs;
import app.message.MessageDialogs;
import app.model.CurrentUser;
import app.model.User;
import app.relation.RelationRecord;
import app.task.TaskCallback;

public class SupportDialogs {
    public static void checkAndShowPelroVia(final Context context, final User user, final DialogInterface.OnClickListener listener) {
        new CertCheckTask(context, "interview", new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                // The generic callback treats its result as the finished task and casts it, so any
                // other object would throw ClassCastException before the typed overload runs.
                onTaskFinished((CertCheckTask) result);
            }

            public void onTaskFinished(CertCheckTask task) {
                // result code 2 means the certification is still required
                if (task.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
                    showCertificationDialog(context, false);
                } else {
                    InterviewDialogs.showPelroVia(context, user, listener);
                }
            }
        }).execute();
    }

    public static void checkAndShowMessageDialog(final Context context, final User user, final String message) {
        new CertCheckTask(context, "chat", new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished((CertCheckTask) result);
            }

            public void onTaskFinished(CertCheckTask task) {
                if (task.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
                    showCertificationDialog(context, false);
                } else {
                    MessageDialogs.showMessageDialog(context, user, message);
                }
            }
        }).execute();
    }

    public static void checkAndShowRecommendWriteDialog(final Context context, final User user, final RelationRecord record, final TaskCallback callback) {
        new CertCheckTask(context, "interview", new TaskCallback() {
            @Override
            public void onTaskFinished(Object result) {
                onTaskFinished((CertCheckTask) result);
            }

            public void onTaskFinished(CertCheckTask task) {
                if (task.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
                    showCertificationDialog(context, false);
                } else {
                    // On the certification branch, this callback and the interview listener above
                    // are neither passed on nor invoked.
                    DialogHelper.showRecommendWriteDialog(context, user, record, callback);
                }
            }
        }).execute();
    }

    /**
     * A true finishActivity requires context to be an Activity, because the OK handler casts it to
     * finish the current screen after starting certification.
     */
    public static void showCertificationDialog(final Context context, final boolean finishActivity) {
        String title;
        String content;
        // equals is called on CurrentUser's type, so it must be non-null; any value other than
        // "company" gets the other title.
        if (CurrentUser.getInstance().type.equals("company")) {
            title = "사업자인증";
        } else {
            title = "본인인증";
        }

        // The title fills both placeholders, so the message names the missing certification twice.
        content = String.format("%s이 되어 있지 않습니다.\n%s 후에 이용하여 주십시오.", title, title);
        View popupView = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView)popupView.findViewById(R.id.title_tv)).setText(title);
        ((TextView)popupView.findViewById(R.id.message_tv)).setText(content);
        // With cancel turned off, OK is the only way to close the popup, and it always starts
        // CertificationActivity. The popup view gets a parent only once show() has built the
        // dialog, which is why its padding is cleared last.
        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, CertificationActivity.class);
                        context.startActivity(intent);
                        if (finishActivity) {
                            ((Activity)context).finish();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
        ((View)popupView.getParent()).setPadding(0, 0, 0, 0);
    }
}
