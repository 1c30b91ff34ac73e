/*
 * Builds the two confirmation popups for applying to a user: one asks whether to apply or
 * withdraw, the other confirms a finished application. Both inflate popup_dialog, set its title
 * and message, show an AlertDialog and then clear the padding of the view's parent, which exists
 * only after show() has built the dialog.
 */
package app.pelrovia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.privafen.app.R;

import app.model.User;

public class InterviewDialogs {
    public static void showPelroVia(final Context context, final User user, final DialogInterface.OnClickListener listener) {
        String title = "지원하기";
        String content;
        // isInterview picks the withdraw question when the user has already applied. The same
        // listener receives OK in both cases, so the choice of action rests with the caller.
        if (user.userInfo.isInterview) {
            content = user.userInfo.name + "에 지원 취소하시겠습니까?";
        } else {
            content = user.userInfo.name + "에 지원하시겠습니까?";
        }
        View popupView = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView)popupView.findViewById(R.id.title_tv)).setText(title);
        ((TextView)popupView.findViewById(R.id.message_tv)).setText(content);
        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        ((View)popupView.getParent()).setPadding(0, 0, 0, 0);
    }

    public static void showInterviewFinishDialog(final Context context, final User user) {
        String title = "지원확인";
        String content = String.format("%s에 지원하였습니다.\n쪽지 등의 연락을 기다려주십시오.", user.userInfo.name);
        View popupView = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView)popupView.findViewById(R.id.title_tv)).setText(title);
        ((TextView)popupView.findViewById(R.id.message_tv)).setText(content);
        // There is only an OK button and it has no listener, so tapping it just dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setView(popupView)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
        ((View)popupView.getParent()).setPadding(0, 0, 0, 0);
    }

}
