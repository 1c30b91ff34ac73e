/*
 * First-run chooser between applicant and company sign-up. Each choice either skips straight to
 * finishJoin when the session already holds a matching profile, or opens the matching sign-up form
 * for a result. A RESULT_OK from that form also ends in finishJoin, which clears the first-run
 * flag and moves to MainActivity. The static activity field lets the applicant form close this
 * screen directly.
 */
package com.privafen.app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.privafen.app.R;
import com.privafen.app.main.MainActivity;

import base.BaseActivity;
import app.model.CurrentUser;
import app.resume.ResumeInfo;
import org.apache.commons.lang3.StringUtils;

public class JoinActivity extends BaseActivity {

    /**
     * Both forms use the same request code, so onActivityResult cannot tell which one returned.
     */
    private final int requestCode = 1;
    private final Context context = this;
    /**
     * Set in onCreate so JoinApplicantActivity can finish this chooser; it keeps pointing at the
     * last created instance.
     */
    public static Activity activity;

    private LinearLayout applicantLayout;
    private LinearLayout companyLayout;

    private void bindViews() {
        applicantLayout = (LinearLayout) findViewById(R.id.join_applicant_ll);
        companyLayout = (LinearLayout) findViewById(R.id.join_company_ll);

        applicantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goApplicantJoin();
            }
        });

        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goCompanyJoin();
            }
        });
    }

    private void goApplicantJoin() {
        // Skips the form only for an applicant session whose userInfo is a ResumeInfo with gosuYN
        // "N"; any other combination, including gosuYN "Y", opens the form.
        if (!StringUtils.isEmpty(CurrentUser.getInstance().type) && CurrentUser.getInstance().type.equals("applicant")) {
            if (CurrentUser.getInstance().userInfo instanceof ResumeInfo) {
                if (((ResumeInfo) CurrentUser.getInstance().userInfo).gosuYN.equals("N")) {
                    finishJoin();
                    return;
                }
            }
        }

        Intent intent = new Intent(context, JoinApplicantActivity.class);

        startActivityForResult(intent, requestCode);
    }

    private void goCompanyJoin() {
        if (!StringUtils.isEmpty(CurrentUser.getInstance().type) && CurrentUser.getInstance().type.equals("company")) {
            finishJoin();
            return;
        }

        Intent intent = new Intent(context, JoinCompanyActivity.class);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Writes isFirstRun to the package-named preferences file, not the default preferences that
     * SettingActivity uses.
     */
    private void finishJoin() {
        SharedPreferences.Editor PE = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

        PE.putBoolean("isFirstRun", false);
        PE.commit();

        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the chooser open for another choice.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                finishJoin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        activity = this;
        bindViews();
    }
}
