/*
 * Runs phone-number verification by one-time code. On start it asks the server for the current
 * certification, shows one of four states, and may send a code without user action. requestOtp
 * sends the number with the app signature. On success it stores the returned certification and
 * starts the SMS Retriever, whose broadcast reaches smsReceiver; that receiver pulls the code out
 * of the message and calls verifyOtp(true). verifyOtp checks the stored certification before
 * sending the code, and a confirmed code leads to MainActivity. The certification field is state
 * shared by updateStatusView, requestOtp and verifyOtp, which read or replace it.
 */
package com.privafen.app.certification2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.certification2.model.Certification2;
import com.privafen.app.certification2.receiver.SmsRetrieverReceiver;
import com.privafen.app.main.MainActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.certification.task.CertificationAuthTask;
import app.certification.task.CertificationCheckTask;
import app.certification.task.CertificationSendTask;

import org.apache.commons.lang3.StringUtils;

import app.task.TaskCallback;

import app.util.AppSignatureHelper;
import app.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Certification2Activity extends Activity {

    /**
     * Captured once so the anonymous callbacks and tasks can pass the activity as their context.
     */
    private final Context context = this;

    /**
     * Set only from the launching intent, and it only changes the wording of the in-progress
     * status message.
     */
    private boolean isProfile = false;

    private TextView titleTv;
    private TextView mobileTv;
    private TextView statusTv;
    private LinearLayout inputLayout;
    private EditText mobileEditText;
    private Button sendButton;
    private EditText otpEditText;
    private Button confirmButton;

    /**
     * Last certification from the server: null or idx -1 means none exists, and status "ready" or
     * "success" selects the flow.
     */
    private Certification2 certification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification2);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in initViews, so the receiver does not outlive the
        // activity.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    private void initViews() {

        Intent intent = getIntent();
        // Without the extra, isProfile keeps its false default.
        if (intent.hasExtra("isProfile")) {
            isProfile = intent.getBooleanExtra("isProfile", isProfile);
        }

        titleTv = findViewById(R.id.title_tv);
        mobileTv = findViewById(R.id.mobile_tv);
        statusTv = findViewById(R.id.status_tv);
        inputLayout = findViewById(R.id.input_ll);
        mobileEditText = findViewById(R.id.mobile_et);
        sendButton = findViewById(R.id.send_btn);
        otpEditText = findViewById(R.id.otp_et);
        confirmButton = findViewById(R.id.confirm_btn);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestOtp();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp(false);
            }
        });

        // Registered before the first server check, so a code that arrives later is handled. On a
        // match it fills the code field and verifies with fromSms true, so success shows the
        // dialog instead of a toast.
        smsReceiver = new SmsRetrieverReceiver(new TaskCallback<SmsRetrieverReceiver>() {
            @Override
            public void onTaskFinished(SmsRetrieverReceiver result) {
                if (otpEditText != null && result.getMessage() != null) {
                    try {
                        // Takes the first run of 4 to 6 digits inside square brackets; for "[Auth
                        // 482913]" group 1 is "482913". If nothing matches, group(1) throws and
                        // the catch below only logs it.
                        Pattern pattern = Pattern.compile("[\\[].*?([0-9]{4,6}).*?[\\]]");
                        Matcher matcher = pattern.matcher(result.getMessage());
                        matcher.find();
                        if(matcher.group(1) != null) {
                            otpEditText.setText(matcher.group(1));
                            verifyOtp(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // doFilter supplies the intent filter this receiver listens on.
        registerReceiver(smsReceiver, smsReceiver.doFilter());


        loadCertification();
    }

    private void loadCertification() {

        // Runs asynchronously. The callback keeps any existing certification when the server
        // returns none, refreshes the view, then decides whether to send a code right away.
        new CertificationCheckTask(context, new TaskCallback<CertificationCheckTask>() {
            @Override
            public void onTaskFinished(CertificationCheckTask result) {
                if (result.getCertification() != null) {
                    certification = result.getCertification();
                }

                // 인증 상태에 따라 View 업데이트
                updateStatusView();

                // With no certification, the number is prefilled from the server profile first,
                // then from the device. A code is auto-sent only when one of them is a valid
                // mobile number.
                if (certification == null || certification.idx == -1) {
                    if (!StringUtils.isEmpty(result.getUserMobile()) && AppUtils.isMobile(result.getUserMobile())) {
                        mobileEditText.setText(result.getUserMobile());
                    } else if (AppUtils.getMobile(context) != null && AppUtils.isMobile(AppUtils.getMobile(context))) {
                        mobileEditText.setText(AppUtils.getMobile(context));
                    } else {
                        return;
                    }
                } else {
                    // An existing certification triggers an automatic resend only when it is still
                    // "ready" and its code has expired. A success or an unexpired code leaves the
                    // screen waiting for the user.
                    if (StringUtils.isEmpty(certification.status) || !certification.status.equals("ready")) {
                        return;
                    }

                    if (!certification.isExpire) {
                        return;
                    }
                }

                // 인증번호 바로 전송하기
                requestOtp();
            }
        }).execute();
    }

    private void requestOtp() {
        // Checks the typed number before any network call; both failure cases show a toast and
        // return focus to the field.
        final String mobile = mobileEditText.getText().toString().trim();
        if (mobile.length() == 0) {
            Toast.makeText(context, "핸드폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            mobileEditText.requestFocus();
            return;
        }

        if (!AppUtils.isMobile(mobile)) {
            Toast.makeText(context, "올바른 핸드폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            mobileEditText.requestFocus();
            return;
        }

        AppSignatureHelper signatureHelper = new AppSignatureHelper(context);
        // Only the first signature in the list is sent along with the number.
        final String signatures = signatureHelper.getAppSignatures().get(0);

        new CertificationSendTask(context, mobile, signatures, new TaskCallback<CertificationSendTask>() {
            @Override
            public void onTaskFinished(CertificationSendTask result) {
                if (result.getResult() == CertificationSendTask.RESULT_SUCCESS) {
                    Toast.makeText(context, "인증번호를 발송하였습니다.", Toast.LENGTH_SHORT).show();
                    // The returned certification replaces the stored one, which normally moves the
                    // view into the "ready" state and lets verifyOtp proceed.
                    certification = result.getCertification();

                    updateStatusView();

                    // Listening for the incoming SMS starts only after the server accepted the
                    // send.
                    startSmsRetriever();
                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * OTP 번호를 이용해서 검증한다.
     * @param fromSms 핸드폰 문자에서 수신된 OTP 번호 여부
     */
    private void verifyOtp(final boolean fromSms) {
        // The auth task needs the certification idx, so there is nothing to verify without one.
        if (certification == null || certification.idx == -1) {
            Toast.makeText(context, "휴대폰 인증을 진행해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // An already-confirmed certification skips the code check and goes straight to the main
        // screen; any status other than "ready" ends silently.
        if (!StringUtils.isEmpty(certification.status) && certification.status.equals("success")) {
            startActivity(new Intent(context, MainActivity.class));
            finish();
            return;

        } else if (StringUtils.isEmpty(certification.status) || !certification.status.equals("ready")) {
            return;
        }

        final String otp = otpEditText.getText().toString().trim();
        if (otp.length() == 0) {
            Toast.makeText(context, "인증번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            otpEditText.requestFocus();
            return;
        }

        // Sends the certification idx with the entered code. On failure the server message is
        // shown, and the user can retry or resend.
        new CertificationAuthTask(context, certification.idx, otp, new TaskCallback<CertificationAuthTask>() {
            @Override
            public void onTaskFinished(CertificationAuthTask result) {
                // Codes filled in from SMS end with a non-cancelable dialog whose button leads to
                // main; typed codes show a toast and leave at once.
                if (result.getResult() == CertificationAuthTask.RESULT_SUCCESS) {
                    // 핸드폰 인증 완료
                    if (fromSms) {
                        showCompleteDialog();
                    } else {
                        Toast.makeText(context, "핸드폰 인증이 완료되었습니다~", Toast.LENGTH_SHORT).show();
                        goToMain();
                    }


                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void showCompleteDialog() {
        // Reuses a generic popup layout and restyles its message view in code to be full width,
        // centered and padded by 8dp.
        final View popup = View.inflate(context, R.layout.popup_dialog, null);
        ((TextView) popup.findViewById(R.id.title_tv)).setText("핸드폰 인증");
        ((TextView) popup.findViewById(R.id.message_tv)).setText("핸드폰 인증이 완료되었습니다.");
        ((TextView) popup.findViewById(R.id.message_tv)).setTextSize(20);
        ((TextView) popup.findViewById(R.id.message_tv)).setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) popup.findViewById(R.id.message_tv)).setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AppUtils.dp(context, 8);
        ((TextView) popup.findViewById(R.id.message_tv)).setPadding(pad, pad, pad, pad);

        // Not cancelable, so the only way out is the button, which calls goToMain.
        new AlertDialog.Builder(context)
                .setView(popup)
                .setPositiveButton("확인하기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToMain();
                    }
                })
                .setCancelable(false)
                .create().show();
        ((View)popup.getParent()).setPadding(0, 0, 0, 0);
    }

    private void goToMain() {
        // 메인화면 이동
        startActivity(new Intent(context, MainActivity.class));
        // finish removes this screen, so Back from the main screen does not return here.
        finish();
    }

    /**
     * Maps the certification into four view states. The missing and unknown-status branches render
     * identically, with the send button labelled as a first request.
     */
    private void updateStatusView() {
        if (certification == null || certification.idx == -1) {
            // 핸드폰 인증 데이터 없음
            mobileTv.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            statusTv.setText("핸드폰 인증이 되지 않았습니다.\n다시 인증하여 주십시오");
            sendButton.setText("인증요청");
            sendButton.setBackgroundResource(R.drawable.btn_primary_x);
        } else if (!StringUtils.isEmpty(certification.status) && certification.status.equals("success")) {
            // 핸드폰 인증 완료
            mobileTv.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);

            mobileTv.setText(certification.mobile);
            // Shows the date part of updateDate above the completion message.
            statusTv.setText(String.format("%s\n핸드폰 인증이 완료되었습니다.",
                    AppUtils.getDate(AppUtils.getDateFromDateTime(certification.updateDate))));

        } else if (!StringUtils.isEmpty(certification.status) && certification.status.equals("ready")) {
            // 핸드폰 인증 진행중
            mobileTv.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            if (isProfile) {
                statusTv.setText("핸드폰으로 인증번호를 발송하였습니다\n\n인증번호를 입력하여\n핸드폰 인증을 완료하여 주십시오.");
            } else {
                statusTv.setText("핸드폰 미인증 회원이어서\n핸드폰으로 인증번호를 발송하였습니다\n\n인증번호를 입력하여\n핸드폰 인증을 완료하여 주십시오.");
            }

            // In the ready state the number comes from the certification, the send button becomes
            // a resend, and focus moves to the code field.
            mobileEditText.setText(certification.mobile);
            sendButton.setText("재전송");
            sendButton.setBackgroundResource(R.drawable.btn_negative_x);
            otpEditText.requestFocus();
        } else {
            // 비정상
            mobileTv.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            statusTv.setText("핸드폰 인증이 되지 않았습니다.\n다시 인증하여 주십시오");
            sendButton.setText("인증요청");
            sendButton.setBackgroundResource(R.drawable.btn_primary_x);
        }
    }

    /**
     * Created and registered in initViews and unregistered in onDestroy.
     */
    private SmsRetrieverReceiver smsReceiver;
    private void startSmsRetriever() {
        // Opens a Play services listening window for an SMS carrying the app hash; the result
        // arrives as a broadcast to smsReceiver.
        SmsRetriever.getClient(context).startSmsRetriever();
    }

}
