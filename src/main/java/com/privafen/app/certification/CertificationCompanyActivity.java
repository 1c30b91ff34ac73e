/*
 * Collects a company name, representative name, business number and a photo of the registration
 * certificate, then sends them with CompanyAuthTask. pickPhoto opens an image chooser with request
 * code 1. onActivityResult hands the result to handlePickedPhoto, where ImageSaver produces a File
 * that is kept in photoFile and whose name is displayed. submit checks all four inputs in order
 * and finishes on success, which brings back CertificationActivity, whose onResume reloads the
 * status. The text fields are prefilled when the session's profile is a JobOffer.
 */
package com.privafen.app.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import app.certification.CompanyAuthTask;
import app.task.TaskCallback;
import app.job.JobOffer;
import app.model.CurrentUser;
import app.model.UserInfo;
import photo.ImageSaver;

import java.io.File;

public class CertificationCompanyActivity extends Activity {
    private final Context context = this;

    private TextView titleView;
    private EditText nameEdit;
    private EditText presidentEdit;
    private EditText businessNumberEdit;
    private TextView photoNameView;
    private Button photoAttachButton;
    private Button confirmButton;

    /**
     * Stays null until a picked image has been saved; submit refuses to send while it is null.
     */
    private File photoFile;

    private final int requestCode = 1;

    /**
     * requestCode is final so the anonymous callback can read it; only code 1 stores the file.
     */
    private void handlePickedPhoto(final int requestCode, Intent data) {
        new ImageSaver(context, data.getData(), new TaskCallback<ImageSaver>() {
            @Override
            public void onTaskFinished(ImageSaver task) {
                if (task.isSuccess()) {
                    // The file must be non-null and exist on disk before it replaces the current
                    // attachment; otherwise the previous photo stays.
                    if (requestCode == 1 && task.getFile() != null && task.getFile().exists()) {
                        photoNameView.setText(task.getFile().getName());
                        photoFile = task.getFile();
                    }
                }
            }
        }).execute();
    }

    private void pickPhoto() {
        // ACTION_PICK on the external image store, wrapped in a chooser so the user can pick the
        // app.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
    }

    /**
     * Inputs are trimmed, so whitespace-only counts as empty. The first missing field stops the
     * checks. For example, a name of "  " shows the company-name toast, moves focus to nameEdit
     * and sends nothing.
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String president = presidentEdit.getText().toString().trim();
        String businessNumber = businessNumberEdit.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(context, "회사명을 입력해주세요.", Toast.LENGTH_SHORT).show();
            nameEdit.requestFocus();
            return;
        }
        if (president.length() == 0) {
            Toast.makeText(context, "대표자명을 입력해주세요.", Toast.LENGTH_SHORT).show();
            presidentEdit.requestFocus();
            return;
        }
        if (businessNumber.length() == 0) {
            Toast.makeText(context, "사업자번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            businessNumberEdit.requestFocus();
            return;
        }
        if (photoFile == null) {
            Toast.makeText(context, "사업자등록증을 첨부해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // On failure the activity stays open with the input intact, so the user can retry.
        new CompanyAuthTask(context, name, president, businessNumber, photoFile, new TaskCallback<CompanyAuthTask>() {
            @Override
            public void onTaskFinished(CompanyAuthTask task) {
                if (task.isSuccess()) {
                    finish();
                }
            }
        }).execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);
        nameEdit = (EditText) findViewById(R.id.name_et);
        presidentEdit = (EditText) findViewById(R.id.president_et);
        businessNumberEdit = (EditText) findViewById(R.id.business_number_et);
        photoNameView = (TextView) findViewById(R.id.photo_tv);
        photoAttachButton = (Button) findViewById(R.id.photo_attach_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photoAttachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Prefill the form from the company profile when one is loaded
        UserInfo userInfo = CurrentUser.getInstance().userInfo;
        // When userInfo is null or of another type, the check fails and the fields start empty.
        if (userInfo instanceof JobOffer) {
            JobOffer jobOffer = (JobOffer) userInfo;
            nameEdit.setText(jobOffer.name);
            presidentEdit.setText(jobOffer.president);
            businessNumberEdit.setText(jobOffer.businessNumber);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_company);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A cancelled pick leaves the current attachment unchanged.
            if (resultCode == RESULT_OK) {
                handlePickedPhoto(requestCode, data);
            }
        }
    }
}
