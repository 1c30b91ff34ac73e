/*
 * Runs a two-step onboarding screen before the main activity. It first explains and requests
 * runtime permissions, then shows four agreement checkboxes whose terms can be read in a
 * full-screen web popup. The agreementState field records which step is shown, and the single
 * confirm button routes through handleConfirm according to it. Once all four boxes are checked, an
 * account chooser may run, and its result feeds saveAgreementAndProceed, which stores the
 * agreement and opens MainActivity only when permissions are also granted. onCreate skips ahead to
 * MainActivity when both stored checks already pass.
 */
package com.privafen.app.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.privafen.app.R;

import app.util.AppUtils;

import java.util.ArrayList;

import base.BaseActivity;

public class PermissionActivity extends BaseActivity {
    /**
     * Step codes held in agreementState: stateZero is the permission step and stateOne is the
     * agreement step.
     */
    private final int stateZero = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;

    private final int DIALOG_INPUT_PHONE = 1;

    /**
     * The activity itself, kept as a field so the anonymous listeners and the AppUtils calls can
     * use it directly.
     */
    private final Context context = this;

    /**
     * Holds the terms popup from the latest showTermsPopup call so the back button can dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * WebView inside the open terms popup; the popup's dismiss listener destroys it and sets this
     * field back to null.
     */
    private WebView webView;

    private TextView titleTv;
    private TextView subTitleTv;

    /**
     * Starts at the permission step; showPermissionStep and showAgreementStep are the only places
     * that change it.
     */
    private int agreementState = stateZero;

    private LinearLayout permissionContainer;

    private LinearLayout agreementContainer;

    private CheckBox agreementAllCb;

    private CheckBox usageAgreeCb;

    private TextView usageAgreeTv;

    private CheckBox locationAgreeCb;

    private TextView locationAgreeTv;

    private CheckBox privacyAgreeCb;

    private TextView privacyAgreeTv;

    private CheckBox collectionAgreeCb;

    private TextView collectionAgreeTv;

    private TextView confirmTv;

    private Button confirmBtn;

    // 요청한 권한에서 엑티비티 호출 나올때 콜백 처리함.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the one passed to startActivityForResult in chooseEmailAccount. A
        // null result, such as a cancelled chooser, shows a prompt, stores nothing and leaves the
        // user on this screen.
        if (requestCode == 2) {
            if(data == null) {
                Toast.makeText(context, "서비스에서 사용할 계정을 선택해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // 사용자가 구글 이메일을 선택했을시
            Bundle extras = data.getExtras();
            // The chosen account name is saved together with a checked flag, so chooseEmailAccount
            // skips the chooser on later confirms.
            String email = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
            AppUtils.setEmail(context, email);
            AppUtils.setEmailChecked(context, true);

            saveAgreementAndProceed();
        }
    }

    // 이메일 수집
    private void chooseEmailAccount() {
        // The chooser is skipped when an account was already saved or the API level is below 23,
        // going straight to saving the agreement.
        if (AppUtils.isEmailChecked(context) || Build.VERSION.SDK_INT < 23) {
            saveAgreementAndProceed();
            return;
        }

        String[] accountTypes = {"com.google"};
        // Restricts the system account chooser to Google accounts.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null);

        startActivityForResult(intent, 2);
    }

    private void saveAgreementAndProceed() {
        // The agreement is stored before the permission check, so a later onCreate can skip this
        // screen once permissions are granted. If permissions are still missing now, the user
        // stays on this screen.
        AppUtils.setAgreePermission(context, true);

        if (AppUtils.isAgreePermission(context) && AppUtils.isPermissionsGranted(context)) {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // Passes any referrer from the launching intent on to MainActivity; finish then removes
        // this screen from the back stack.
        String referrer = AppUtils.getReferrer(getIntent());

        if (referrer != null) {
            intent.putExtra("referrer", referrer);
        }

        startActivity(intent);
        finish();
    }

    private void handleConfirm() {
        // In the permission step on API 23 and above, missing permissions are requested and the
        // flow continues in onRequestPermissionsResult; otherwise the agreement step is shown
        // directly.
        if (this.agreementState == stateZero) {
            if (!AppUtils.isPermissionsGranted(context) && Build.VERSION.SDK_INT >= 23) {
                requestRuntimePermissions();
            } else {
                showAgreementStep();
            }
            return;
        }

        this.agreementAllCb.setChecked(true);

        boolean isUsageAgreed = this.usageAgreeCb.isChecked();
        boolean isLocationAgreed = this.locationAgreeCb.isChecked();
        boolean isPrivacyAgreed = this.privacyAgreeCb.isChecked();
        boolean isCollectionAgreed = this.collectionAgreeCb.isChecked();

        // The checks run in the order shown, so only the first unchecked agreement is reported;
        // the account chooser starts only when all four are checked.
        if (!isUsageAgreed) {
            Toast.makeText(context, "서비스 이용약관에 동의하셔야 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
        } else if (!isLocationAgreed) {
            Toast.makeText(context, "위치정보 이용약관에 동의하셔야 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
        } else if (!isPrivacyAgreed) {
            Toast.makeText(context, "개인정보 처리방침에 동의하셔야 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
        } else if (!isCollectionAgreed) {
            Toast.makeText(context, "개인정보 수집이용에 동의하셔야 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
        } else {
            chooseEmailAccount();
        }
    }

    private void dismissPopup() {
        if (this.popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Keeps the all box equal to the logical AND of the four boxes. Example: the user ticks the
     * all box while all four are unticked; ticking usage makes the AND false, so the all box is
     * set false, and its own listener ignores unchecked states. The all box turns true again only
     * when collection, ticked last, completes the set.
     */
    private final CompoundButton.OnCheckedChangeListener agreementChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Does nothing unless all five checkboxes were found in the layout.
            if (agreementAllCb == null ||
                    usageAgreeCb == null ||
                    locationAgreeCb == null ||
                    privacyAgreeCb == null ||
                    collectionAgreeCb == null) {
                return;
            }

            agreementAllCb.setChecked(
                    usageAgreeCb.isChecked() &&
                            locationAgreeCb.isChecked() &&
                            privacyAgreeCb.isChecked() &&
                            collectionAgreeCb.isChecked());
        }
    };

    private void initViews() {
        titleTv = findViewById(R.id.title_tv);
        subTitleTv = findViewById(R.id.sub_title_tv);

        permissionContainer = findViewById(R.id.permission_container_ll);

        agreementContainer = findViewById(R.id.agreement_container_ll);

        agreementAllCb = findViewById(R.id.agreement_all_cb);
        usageAgreeCb = findViewById(R.id.usage_agree_cb);
        usageAgreeTv = findViewById(R.id.usage_agree_tv);
        locationAgreeCb = findViewById(R.id.location_agree_cb);
        locationAgreeTv = findViewById(R.id.location_agree_tv);
        privacyAgreeCb = findViewById(R.id.privacy_agree_cb);
        privacyAgreeTv = findViewById(R.id.privacy_agree_tv);
        collectionAgreeCb = findViewById(R.id.collection_agree_cb);
        collectionAgreeTv = findViewById(R.id.collection_agree_tv);

        confirmTv = findViewById(R.id.confirm_tv);
        confirmBtn = findViewById(R.id.confirm_btn);

        agreementAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a checked state is propagated: ticking the all box ticks the four, while
                // unticking it leaves them as they are.
                if (isChecked
                        && usageAgreeCb != null
                        && locationAgreeCb != null
                        && privacyAgreeCb != null
                        && collectionAgreeCb != null) {
                    usageAgreeCb.setChecked(true);
                    locationAgreeCb.setChecked(true);
                    privacyAgreeCb.setChecked(true);
                    collectionAgreeCb.setChecked(true);
                }
            }
        });

        // One shared listener on the four boxes keeps the all box in sync whichever one changes.
        usageAgreeCb.setOnCheckedChangeListener(agreementChangeListener);
        locationAgreeCb.setOnCheckedChangeListener(agreementChangeListener);
        privacyAgreeCb.setOnCheckedChangeListener(agreementChangeListener);
        collectionAgreeCb.setOnCheckedChangeListener(agreementChangeListener);

        usageAgreeTv.setOnClickListener(termsClickListener);
        locationAgreeTv.setOnClickListener(termsClickListener);
        privacyAgreeTv.setOnClickListener(termsClickListener);
        collectionAgreeTv.setOnClickListener(termsClickListener);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleConfirm();
            }
        });

        // The screen opens on the permission step, which sets agreementState to stateZero.
        showPermissionStep();
    }

    private final View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the four term labels falls back to the service agreement type.
            String type = "agreement";

            if (v == usageAgreeTv) {
                type = "agreement";
            } else if (v == locationAgreeTv) {
                type = "location";
            } else if (v == privacyAgreeTv) {
                type = "privacy";
            } else if (v == collectionAgreeTv) {
                type = "collection";
            }

            showTermsPopup(type);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 타이틀 바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_permission);

        // Both the stored agreement and granted permissions are needed to jump straight to
        // MainActivity.
        if (AppUtils.isAgreePermission(context)) {
            // 모든 권한이 가져졌는지 확인
            if (AppUtils.isPermissionsGranted(context)) {
                openMainActivity();
            }
        }

        initViews();
    }

    private void requestRuntimePermissions() {
        ArrayList<String> permissions = new ArrayList<>();

        // Example: on API 33 or above the request holds eight permissions (these four, phone
        // numbers, images, video and notifications). On API 30 to 32 it holds six, and below 30 it
        // holds five, with external storage read in place of the media ones.
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        if (Build.VERSION.SDK_INT >= 30) {
            permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        }

        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Request code 1 matches the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Success is judged by AppUtils.isPermissionsGranted rather than grantResults. While that
        // reports missing permissions, the user stays on the permission step and can press confirm
        // to ask again.
        if (requestCode == 1) {
            if (!AppUtils.isPermissionsGranted(context)) {
                Toast.makeText(this, "서비스 이용을 위해 권한을 허용해주세요.", Toast.LENGTH_SHORT).show();
            } else {
                showAgreementStep();
            }
        }
    }

    private void showTermsPopup(String type) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_terms, null);

        ImageButton backBtn = (ImageButton) layout.findViewById(R.id.back_btn);
        TextView titleTv = (TextView) layout.findViewById(R.id.title_tv);

        webView = (WebView) layout.findViewById(R.id.webView);
        // Each type sets the popup title and loads its terms page; a type outside these four
        // leaves both the title and the web view as the layout defines them.
        if (type.equals("agreement")) {
            titleTv.setText("서비스 이용약관");
            webView.loadUrl("https://app.terms.example//webview/information.php?type=agreement");
        } else if (type.equals("location")) {
            titleTv.setText("위치정보 이용약관");
            webView.loadUrl("https://app.terms.example//webview/information.php?type=location");
        } else if (type.equals("privacy")) {
            titleTv.setText("개인정보 처리방침");
            webView.loadUrl("https://app.terms.example//webview/information.php?type=privacy");
        } else if (type.equals("collection")) {
            titleTv.setText("개인정보 수집이용");
            webView.loadUrl("https://app.terms.example//webview/information.php?type=collection");
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // 팝업으로 띄우기
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set along with setOutsideTouchable so touches outside the
        // content can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));
        popupWindow.setOutsideTouchable(true);
        // Tears down the web view on every dismiss, whether from the back button or an outside
        // touch, so each popup loads a fresh one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (webView != null) {
                    webView.setFocusable(true);
                    webView.removeAllViews();
                    webView.clearHistory();
                    webView.destroy();
                    webView = null;
                }
            }
        });

        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    private void showAgreementStep() {
        // Switching steps swaps which container is visible and relabels the confirm button.
        // agreementState is set last so the next confirm press runs the validation path.
        titleTv.setText("서비스 이용동의 안내");
        subTitleTv.setText("환영합니다.\n서비스 이용동의를 해주세요.");

        permissionContainer.setVisibility(View.GONE);
        agreementContainer.setVisibility(View.VISIBLE);

        confirmTv.setText("서비스 및 위치정보 이용약관\n개인정보 수집이용, 개인정보 처리방침에 모두 동의합니다.");
        confirmTv.setVisibility(View.VISIBLE);
        confirmBtn.setText("모두 동의합니다");
        this.agreementState = stateOne;
    }

    private void showPermissionStep() {
        // Returns the screen to its first step, hiding the agreement list and the confirm text so
        // the button only triggers the permission request.
        titleTv.setText("앱 접근권한 안내");
        subTitleTv.setText("서비스 이용에 꼭 필요한\n항목만 접근 권한을 받고 있어서 안내드립니다.");

        permissionContainer.setVisibility(View.VISIBLE);
        agreementContainer.setVisibility(View.GONE);

        confirmTv.setVisibility(View.GONE);
        confirmBtn.setText("확인");
        this.agreementState = stateZero;
    }


}
