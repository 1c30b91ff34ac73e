/*
 * Builds and shows a dialog for buying an express listing for a job offer. showExpressDialog
 * inflates the popup, shows a default notice, then starts two independent asynchronous steps:
 * updateNoticeText fetches the express status for company users and rewrites the notice with the
 * remaining time, and loadExpressPayInfo fills the container with one row per pay option. Options
 * are fetched into the static AppConfig.expressPayInfoArrayList only when that cache is null or
 * empty, so later dialogs reuse it. Each row's pay button starts GooglePayActivity with the
 * option's payCode and closes the dialog.
 */
package app.express2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.common.GooglePayActivity;

import app.config.AppConfig;
import app.express.ExpressStatusTask;
import app.express.PayInfoTask;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.pay.ExpressPayInfo;
import app.task.TaskCallback;
import app.util.AppUtils;

import java.util.Date;
import java.util.HashMap;

public class ExpressPayDialog {

    /**
     * Returns null for an option missing its payCode or description, and addExpressItems skips
     * null, so such options get no row. The 4dp top and bottom padding spaces stacked rows apart.
     */
    private static View createExpressItemView(final Context context, final AlertDialog alertDialog, final ExpressPayInfo expressPayInfo)
    {
        if (expressPayInfo == null || expressPayInfo.payCode == null || expressPayInfo.description == null)
            return null;

        View pv = View.inflate(context, R.layout.item_charge_express, null);
        int ph = AppUtils.dp(context, 4);
        pv.setPadding(0, ph, 0, ph);

        TextView descriptionTV = pv.findViewById(R.id.description_tv);
        Button payBtn = (Button) pv.findViewById(R.id.pay_btn);

        descriptionTV.setText(expressPayInfo.description);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen option is passed only as the payCode extra; the dialog is dismissed
                // afterwards, and only if it is still showing.
                Intent intent = new Intent(context, GooglePayActivity.class);
                intent.putExtra("payCode", expressPayInfo.payCode);
                context.startActivity(intent);
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });

        return pv;
    }

    /** 급구 상태 text 업데이트 */
    private static void updateNoticeText(final Context context, final TextView noticeTV) {
        // Users whose type is null or not company return before any request, so their notice keeps
        // the default text set in showExpressDialog.
        final CurrentUser currentUser = CurrentUser.getInstance();

        // 기업회원인 경우에만 진행
        if (currentUser.type == null ||
                !CurrentUser.getInstance().type.equals("company"))
            return;

        ExpressStatusTask task = new ExpressStatusTask(context, new TaskCallback<ExpressStatusTask>() {
            @Override
            public void onTaskFinished(ExpressStatusTask task) {
                // On failure the notice is left unchanged. On success the default text is rebuilt,
                // and for a JobOffer profile the express flag is copied from the task; an active
                // express replaces the text with the remaining time.
                if (task.isSuccess()) {

                    Spanned str = Html.fromHtml("급구 구인공고를 결제하시면<br/>구인공고가 목록 <b>상단에 고정</b>되어 노출됩니다.");

                    if (currentUser.userInfo instanceof JobOffer) {
                        JobOffer jobOffer = (JobOffer) currentUser.userInfo;
                        jobOffer.isExpress = task.isExpress();
                        if (jobOffer.isExpress) {
                            String endDateTime = task.getEndDate();
                            Date endDate = AppUtils.getDateFromDateTime(endDateTime);

                            HashMap<String, Long> timeDetails = AppUtils.getRemainDateDetails(endDate);
                            if (timeDetails != null) {
                                // Units are appended from largest to smallest, and once one is
                                // printed the smaller ones follow even when zero: day 2, hour 0,
                                // minute 5 gives 2일 0시간 5분, while day 0, hour 0, minute 5 gives
                                // only 5분. If all are zero the time part stays empty.
                                String remainTimeText = "";
                                if (timeDetails.containsKey("day") && timeDetails.get("day") > 0)
                                    remainTimeText += "<font color=\"red\">" + timeDetails.get("day") + "</font>" +
                                            "<font color=\"black\">일</font>";
                                if (timeDetails.containsKey("hour") && (timeDetails.get("hour") > 0 || !remainTimeText.isEmpty()))
                                    remainTimeText += (!remainTimeText.isEmpty() ? " " : "") + "<font color=\"red\">" + timeDetails.get("hour") + "</font>" +
                                            "<font color=\"black\">시간</font>";
                                if (timeDetails.containsKey("minute") && (timeDetails.get("minute") > 0 || !remainTimeText.isEmpty()))
                                    remainTimeText += (!remainTimeText.isEmpty() ? " " : "") + "<font color=\"red\">" + timeDetails.get("minute") + "</font>" +
                                            "<font color=\"black\">분</font>";

                                str = Html.fromHtml("급구 광고 진행중<br/>" + remainTimeText + " 남았습니다.");
                            }
                        }
                    }
                    // The notice is only set if the view exists; the callback may arrive after the
                    // dialog has been closed.
                    if(noticeTV != null)
                        noticeTV.setText(str);
                }
            }
        });
        task.execute();
    }

    /** 급구 리스트를 load. */
    private static void loadExpressPayInfo(final Context context, final AlertDialog alertDialog, final LinearLayout expressContainer) {
        // 급구 목록이 없으면 요청한다.
        if(AppConfig.expressPayInfoArrayList == null || AppConfig.expressPayInfoArrayList.size() == 0)
        {
            // On success the static cache is replaced by the task's list; rows are built even on
            // failure, which leaves the container cleared and empty when nothing was cached.
            PayInfoTask payInfoTask = new PayInfoTask(context, AppConfig.expressPayInfoArrayList, new TaskCallback<PayInfoTask>() {
                @Override
                public void onTaskFinished(PayInfoTask task) {
                    if(task.isSuccess())
                        AppConfig.expressPayInfoArrayList = task.getExpressPayInfoArrayList();

                    addExpressItems(context, alertDialog, expressContainer);
                }
            });
            payInfoTask.execute();
        }
        else
            addExpressItems(context, alertDialog, expressContainer);    // Container View 에 표시
    }

    /**
     * The container is cleared first, so calling this again does not duplicate rows; a null cache
     * leaves it empty.
     */
    private static void addExpressItems(final Context context, final AlertDialog alertDialog, final LinearLayout expressContainer) {
        if(expressContainer != null)
            expressContainer.removeAllViews();

        if(AppConfig.expressPayInfoArrayList == null)
            return;

        for(int i = 0; i < AppConfig.expressPayInfoArrayList.size(); i++)
        {
            final ExpressPayInfo expressPayInfo = AppConfig.expressPayInfoArrayList.get(i);
            View pv = createExpressItemView(context, alertDialog, expressPayInfo);
            if(pv != null && expressContainer != null) {
                expressContainer.addView(pv);
            }
        }
    }

    /**
     * 급구 구매 Dialog.
     */
    public static void showExpressDialog(Context context) {
        View layout = View.inflate(context, R.layout.popup_express, null);

        TextView dialogNoticeTV = (TextView) layout.findViewById(R.id.express_status_tv);
        final LinearLayout expressContainer = (LinearLayout) layout.findViewById(R.id.express_container_ll);

        // 안내 텍스트 우선 표시.
        dialogNoticeTV.setText(Html.fromHtml("급구 구인공고를 결제하시면<br/>구인공고가 목록 <b>상단에 고정</b>되어 노출됩니다."));

        // Dialog를 생성한다.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("닫기", null)
                .create();

        // The custom view has a parent only after the dialog is shown, so the wrapper's padding is
        // cleared after show() to let the popup use the full width.
        alertDialog.show();

        View parent = ((View)layout.getParent());
        parent.setPadding(0, 0, 0, 0);

        // Both steps run asynchronously after show(), so the notice and the pay rows can appear in
        // either order.
        updateNoticeText(context, dialogNoticeTV);  // 급구 상태 text 를 업데이트한다.

        loadExpressPayInfo(context, alertDialog, expressContainer);
    }
}
