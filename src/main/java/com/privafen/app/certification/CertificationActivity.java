/*
 * Shows the session user's certification status and a button into the matching certification flow:
 * applicants go to a web view and companies to CertificationCompanyActivity. initViews sets the
 * texts by session type and, for companies, also fetches PC login details. onResume reloads the
 * status each time the screen becomes visible, so returning from either flow refreshes it.
 * CertStatusTask results land in the certStatus, name and updateDate fields, which
 * updateCertButton then reads. A session type other than applicant or company shows a toast and
 * closes the activity.
 */
package com.privafen.app.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.webview.WebViewActivity;

import app.certification.CertStatusTask;
import app.task.TaskCallback;
import app.model.CurrentUser;
import app.task.PcLoginInfoTask;
import app.util.AppUtils;

public class CertificationActivity extends Activity {

    private final Context context = this;

    private final CurrentUser session = CurrentUser.getInstance();

    private TextView titleView;
    private TextView statusView;
    private Button certButton;
    private TextView infoView;
    private LinearLayout pcLoginLayout;
    private TextView pcLoginUrlView;
    private TextView pcLoginUserIdView;
    private TextView pcLoginPasswdView;

    /**
     * Empty defaults keep the equals checks in updateCertButton from failing before any successful
     * load, so the screen starts in the "not certified" state.
     */
    private String certStatus = "";
    private String name = ""; // 인증시 이름
    private String updateDate = ""; // 인증시 업데이트

    /**
     * The web view receives the screen title and the page to load as the "title" and "url" extras.
     */
    private void openWebCertification() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "본인인증");
        intent.putExtra("url", "https://app.example/?view=certification");
        startActivity(intent);
    }

    private void openCompanyCertification() {
        Intent intent = new Intent(context, CertificationCompanyActivity.class);
        startActivity(intent);
    }

    /**
     * On success the PC login block shows the returned URL, user id and password. On failure the
     * whole block is hidden.
     */
    private void loadCompanyInfo() {
        new PcLoginInfoTask(context, new TaskCallback<PcLoginInfoTask>() {
            @Override
            public void onTaskFinished(PcLoginInfoTask task) {
                if (task.isSuccess()) {
                    pcLoginLayout.setVisibility(View.VISIBLE);
                    pcLoginUrlView.setText(task.getUrl());
                    pcLoginUserIdView.setText(task.getUserid());
                    pcLoginPasswdView.setText(task.getPasswd());

                    // OR-ing the flag adds the underline while keeping the view's existing paint
                    // flags.
                    pcLoginUrlView.setPaintFlags(pcLoginUrlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    pcLoginUrlView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read from the view at click time and opened with
                            // ACTION_VIEW by whatever app handles that URI.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pcLoginUrlView.getText().toString()));
                            startActivity(i);
                        }
                    });
                } else {
                    pcLoginLayout.setVisibility(View.GONE);
                }
            }
        }).execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        statusView = (TextView) findViewById(R.id.status_tv);
        certButton = (Button) findViewById(R.id.certification_btn);
        infoView = (TextView) findViewById(R.id.info_tv);

        pcLoginLayout = (LinearLayout) findViewById(R.id.pc_login_ll);
        pcLoginUrlView = (TextView) findViewById(R.id.pc_login_url_tv);
        pcLoginUserIdView = (TextView) findViewById(R.id.pc_login_userid_tv);
        pcLoginPasswdView = (TextView) findViewById(R.id.pc_login_passwd_tv);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (session.type.equals("applicant")) {
            titleView.setText("본인인증");
            infoView.setVisibility(View.GONE);
        } else if (session.type.equals("company")) {
            titleView.setText("사업자인증");
            infoView.setVisibility(View.VISIBLE);
            infoView.setText("사업자 등록증을 등록하시면\n1 영업일 이내에 인증이 완료됩니다.\n\n사업자등록증을 팩스로 전송하여\n인증하실 분은 02-555-0100 로 보내주십시오.\n\n팩스 전송을 완료하신 분은\n02-555-0199 으로 전화를 주시면\n보다 빠르게 인증될 수 있습니다.");
            // Only company sessions fetch the PC login details; for applicants the block keeps its
            // layout visibility.
            loadCompanyInfo();
        } else {
            Toast.makeText(context, "잘못된 접근입니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    /**
     * A failed load keeps the previous field values, but updateCertButton still runs so the button
     * gets its text and click listener.
     */
    private void loadCertStatus() {
        new CertStatusTask(context, new TaskCallback<CertStatusTask>() {
            @Override
            public void onTaskFinished(CertStatusTask task) {
                if (task.isSuccess()) {
                    certStatus = task.getCertStatus();
                    name = task.getName();
                    updateDate = task.getUpdateDate();
                }
                updateCertButton();
            }
        }).execute();
    }

    private void updateCertButton() {
        // Applicants have two states: "success" shows the name and date, and any other status text
        // counts as not certified.
        if (session.type.equals("applicant")) {
            if (certStatus.equals("success")) {
                // updateDate is parsed by getDateFromDateTime and then formatted by getDateString
                // before being inserted into the message.
                statusView.setText(String.format("%s님\n%s\n본인인증이 완료되었습니다.", name, AppUtils.getDateString(AppUtils.getDateFromDateTime(updateDate))));
                certButton.setText("[본인인증 수정하기]");
            } else {
                statusView.setText("아직 본인인증이 되지 않았습니다.");
                certButton.setText("[본인인증하기]");
            }
            certButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebCertification();
                }
            });
        } else if (session.type.equals("company")) {
            // Companies have three states: "success", "ready" (submitted and awaiting review) and
            // everything else. Both "success" and "ready" offer re-registration.
            if (certStatus.equals("success")) {
                statusView.setText(String.format("%s\n%s\n사업자인증이 완료되었습니다.", name, AppUtils.getDateString(AppUtils.getDateFromDateTime(updateDate))));
                certButton.setText("[사업자등록증 다시등록]");
            } else if (certStatus.equals("ready")) {
                // Html.fromHtml lets the first line carry its own color and the breaks come from
                // <br/> tags.
                statusView.setText(Html.fromHtml("<font color=\"#FF6600\">사업자 인증대기</font><br/>사업자등록증을 확인하고 있습니다.<br/>인증을 기다려주십시오."));
                certButton.setText("[사업자등록증 다시등록]");
            } else {
                statusView.setText("아직 사업자인증이 되지 않았습니다.");
                certButton.setText("[사업자등록증 등록하기]");
            }
            certButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyCertification();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made in the certification
        // screens this one opens.
        loadCertStatus();
    }
}
