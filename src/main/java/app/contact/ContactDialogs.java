/*
 * Builds and shows the contact dialogs. show picks the dotori price from the current user, renders
 * the contact's mobile number as styled HTML into popup_contact_paid, and uses the type to decide
 * whether the cost notice and the pay button appear. showChargeDialog offers a jump to
 * ChargeActivity. Both methods clear the padding of the popup's parent only after the dialog is
 * shown.
 */
package app.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.more.ChargeActivity;

import app.config.AppConfig;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.model.User;

import org.apache.commons.lang3.StringUtils;

import app.util.AppUtils;

/**
 * 연락처관련 다이얼로그들
 * Dialogs popup related functionalities
 */

public class ContactDialogs {

    public static final int TYPE_CONTACT_PAY = 0;   //연락처를 유료로 확인
    /**
     * Free view: the number is shown with only an OK button and no cost notice.
     */
    public static final int TYPE_CONTACT_VIEW = 1;


    /*
     * 연락처확인에 대한 알람띄우기
     */
    public static void show(Context context, int type, User user, DialogInterface.OnClickListener action) {

        // Company users whose JobOffer has adultYN "Y" pay the adult-company price, and everyone
        // else pays the standard price. For a company user, userInfo must be a JobOffer or the
        // cast fails.
        int paidPrice = 0;
        if(CurrentUser.getInstance() != null && CurrentUser.getInstance().type != null && CurrentUser.getInstance().type.equals("company") && ((JobOffer) CurrentUser.getInstance().userInfo).adultYN.equals("Y"))
            paidPrice = AppConfig.CONTACT_PAID_ADULT_COMPANY_DOTORI;
        else
            paidPrice = AppConfig.CONTACT_PAID_DOTORI;
        // This is built for every type but shown only for TYPE_CONTACT_PAY. For example, a price
        // of 3 with 10 held fills the two %d slots as 3 and 10.
        String noticeStr = String.format("* 연락처 확인 시 도토리 %d개가 차감됩니다.\n* 현재 도토리 %d개를 소지하고 있습니다.", paidPrice, CurrentUser.getInstance().dotori);

        CharSequence msg = "";
        // The number reads "정보없음" when it is empty or mobileHideYN is "Y". The paid type formats
        // it with the extra "0" argument, and the view type formats it without.
        if(type == TYPE_CONTACT_PAY) {
            msg = String.format("<b>%s<b>님의 연락처입니다.<br/><br/>* 핸드폰: %s",
                    user.userInfo.name,
                    (StringUtils.isEmpty(user.userInfo.mobile) || user.userInfo.mobileHideYN.equals("Y") ? "정보없음" : AppUtils.getFormattedMobile(user.userInfo.mobile, "0")));

            // Turns the bold and line-break markup into styled text for the TextView.
            msg = Html.fromHtml(String.valueOf(msg));
        } else if(type == TYPE_CONTACT_VIEW) {
            msg = String.format("<b>%s<b>님의 연락처입니다.<br/><br/>* 핸드폰: %s",
                    user.userInfo.name,
                    (StringUtils.isEmpty(user.userInfo.mobile) || user.userInfo.mobileHideYN.equals("Y") ? "정보없음" : AppUtils.getFormattedMobile(user.userInfo.mobile)));

            msg = Html.fromHtml(String.valueOf(msg));
        }

        View popup = View.inflate(context, R.layout.popup_contact_paid, null);
        ((TextView) popup.findViewById(R.id.title_tv)).setText("연락처 확인");
        ((TextView) popup.findViewById(R.id.message_tv)).setText(msg);

        if(type == TYPE_CONTACT_PAY) {
            popup.findViewById(R.id.notice_tv).setVisibility(View.VISIBLE);
            ((TextView) popup.findViewById(R.id.notice_tv)).setText(noticeStr);
        } else {
            popup.findViewById(R.id.notice_tv).setVisibility(View.GONE);
        }

        AlertDialog.Builder dialogBuilder = null;
        // For the pay type, the positive button hands control to the caller's action, and cancel
        // closes with no callback.
        if(type == TYPE_CONTACT_PAY) {
            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(popup)
                    .setPositiveButton("연락처확인", action)
                    .setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } else if(type == TYPE_CONTACT_VIEW) {

            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(popup)
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = dialogBuilder.create();
            // Showing attaches the popup to the dialog's layout, so the padding reset that follows
            // can reach its parent and let the popup fill the dialog edge to edge.
            dialog.show();
        }
        ((View) popup.getParent()).setPadding(0, 0, 0, 0);
    }


    /*
     * 도토리충전 다이얼로그보기
     */
    public static void showChargeDialog(Context context) {

        View popup = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView) popup.findViewById(R.id.title_tv)).setText("확인");
        ((TextView) popup.findViewById(R.id.message_tv)).setText("도토리가 부족하여 연락처 확인을 못하였습니다.\n도토리를 충전하시겠습니까?");
        // Confirming opens ChargeActivity with the extra "type" set to "list", and cancel closes
        // with no action.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(popup)
                .setPositiveButton("충전", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, ChargeActivity.class);
                        intent.putExtra("type", "list");
                        context.startActivity(intent);
                    }

                })
                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // As in show, the parent's padding is cleared only after show() has attached the popup.
        dialog.show();

        ((View) popup.getParent()).setPadding(0, 0, 0, 0);
    }

}
