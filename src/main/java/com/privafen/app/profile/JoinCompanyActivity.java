/*
 * Collects a company's join profile (name, optional president, mobile, work area, recruiting
 * categories and content text) and submits it as a profile update. Setup fills the mobile field
 * from stored app data and asks DefaultAreaTask for a default area from the configured
 * coordinates. Categories come back from CategoryMultipleActivity under request code 1 and are
 * drawn as views. Submitting checks the fields in screen order, posts the params through
 * ProfileUpdateTask, and on success marks the first run done and runs CertificationCheckTask. That
 * check's result decides whether this screen closes at once, opens certification first, or shows a
 * message before closing.
 */
package com.privafen.app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.address.DefaultAreaTask;
import listing.ItemList;
import listing.ListItem;
import base.BaseJoinActivity;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.certification.task.CertificationCheckTask;
import app.config.AppConfig;
import app.profile.task.ProfileUpdateTask;
import app.task.TaskCallback;
import app.util.AppUtils;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class JoinCompanyActivity extends BaseJoinActivity {
    private final int companyType = 1;
    /**
     * Held so the anonymous listeners and task callbacks below can reach the activity as a
     * Context.
     */
    private final Context context = this;

    private TextView titleTextView;
    private EditText nameEdit;
    private EditText presidentEdit;
    private EditText mobileEdit;
    private AreaSelectView areaSelectView;
    private TextView categoryTextView;
    private FlexboxLayout categoryContainer;
    private EditText contentEdit;
    private Button confirmButton;

    /**
     * Rebuilt on every submit from the area selector, so it holds zero or one area; it exists so
     * that area can be serialized with toJson.
     */
    private ItemList areaList;

    /**
     * Shared by reference with the picker intent, the result handler and the chip rendering; the
     * result handler replaces its contents in place.
     */
    private CategoryList categoryList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the category picker started from initViews. A cancelled pick or a
        // result without the categories extra leaves the current selection and views as they were.
        switch (requestCode) {
            case 1: {
                if(resultCode == RESULT_OK) {
                    if(data.hasExtra("categories")) {
                        // Cleared before addAll so the picker's list replaces the old selection
                        // instead of merging with it.
                        categoryList.clear();
                        categoryList.addAll((Collection) data.getSerializableExtra("categories"));
                        refreshCategoryViews();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);

        initViews();
    }

    private void submit() {
        // Cleared first so pressing confirm again after a failed check does not add the same area
        // a second time.
        areaList.clear();
        if(areaSelectView != null) {
            if(areaSelectView.getArea() != null) {
                areaList.add(areaSelectView.getArea());
            }
        }

        // Checks run in screen order and stop at the first empty field with one short toast. Text
        // fields also take focus, while the area and category checks only show the toast. The
        // president field is never checked and may be sent empty.
        if(nameEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "회사명을 입력해주세요.", Toast.LENGTH_SHORT).show();
            nameEdit.requestFocus();
            return;
        }

        if(mobileEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "핸드폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }

        if(areaList.size() == 0) {
            Toast.makeText(context, "근무지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(categoryList.size() == 0) {
            Toast.makeText(context, "모집분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(contentEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "채용내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            contentEdit.requestFocus();
            return;
        }

        String name = nameEdit.getText().toString().trim();
        String president = presidentEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        // The content field feeds the title param.
        String title = contentEdit.getText().toString().trim();

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "company");
        params.put("name", name);
        params.put("president", president);
        params.put("mobile", mobile);
        params.put("title", title);
        // Both consent flags are sent as Y on every submit, and email is added only when one is
        // stored.
        params.put("emailYN", "Y");
        params.put("mobileYN", "Y");
        params.put("latitude", String.valueOf(AppConfig.latitude));
        params.put("longitude", String.valueOf(AppConfig.longitude));
        if(AppUtils.getEmail(context) != null) {
            params.put("email", AppUtils.getEmail(context));
        }

        try {
            params.put("areas", areaList.toJson().toString());
            params.put("categories", categoryList.toJson(true).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the update fails this callback does nothing, so the form stays open with its input
        // for another try.
        new ProfileUpdateTask(context, params, null, null, new TaskCallback() {
            public void onTaskFinished(ProfileUpdateTask task) {
                if(task.isSuccess()) {
                    Toast.makeText(context, "회원 정보를 등록하였습니다.", Toast.LENGTH_SHORT).show();
                    // Success is flagged and isFirstRun is written with commit, which writes
                    // synchronously, before the certification check starts.
                    setResultCode(RESULT_OK);

                    SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    preferences.edit().putBoolean("isFirstRun", false).commit();

                    new CertificationCheckTask(context, new TaskCallback() {
                        @Override
                        public void onTaskFinished(Object o) {
                            // The cast routes the generic callback to the typed overload below,
                            // since Java picks the overload at compile time from the cast type.
                            onTaskFinished((CertificationCheckTask) o);
                        }

                        public void onTaskFinished(CertificationCheckTask task) {
                            // RESULT_SUCCESS needs no extra step and falls through to finish().
                            // RESULT_REQUEST opens certification and also closes the JoinActivity
                            // instance held in its static field before this screen closes. Any
                            // other result shows the task message and returns, so the screen
                            // closes only when OK is tapped.
                            if(task.getResult() == CertificationCheckTask.RESULT_SUCCESS) {

                            } else if(task.getResult() == CertificationCheckTask.RESULT_REQUEST) {
                                Intent intent = new Intent(context, Certification2Activity.class);
                                intent.putExtra("isProfile", true);
                                startActivity(intent);

                                try {
                                    // The static reference is checked for null, and any exception
                                    // from finishing it is caught, so this screen still reaches
                                    // finish().
                                    if(JoinActivity.activity != null) {
                                        JoinActivity.activity.finish();
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.app_name)
                                        .setMessage(task.getMsg())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                                return;
                            }

                            finish();
                        }
                    }).execute();
                }
            }

            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((ProfileUpdateTask) o);
            }
        }).execute();
    }

    /**
     * Binds views and listeners, then creates both lists and starts the default area lookup.
     * Clicks are handled on the main thread only after this method returns, so the listeners
     * always see the lists.
     */
    private void initViews() {
        titleTextView = findViewById(R.id.title_tv);
        nameEdit = findViewById(R.id.name_et);
        presidentEdit = findViewById(R.id.president_et);
        mobileEdit = findViewById(R.id.mobile_et);
        areaSelectView = findViewById(R.id.area_asv);
        categoryTextView = findViewById(R.id.category_tv);
        categoryContainer = findViewById(R.id.category_container_fl);
        // The content field's view id is title_et, matching the title param it fills in submit.
        contentEdit = findViewById(R.id.title_et);
        confirmButton = findViewById(R.id.confirm_btn);

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Prefills the mobile number from stored app data when one exists; the user can still edit
        // it.
        if(AppUtils.getMobile(context) != null) {
            mobileEdit.setText(AppUtils.getMobile(context));
        }

        // The placeholder text and the chip container open the same picker with the current list,
        // so the picker starts from what is already chosen.
        categoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", categoryList);
                startActivityForResult(intent, 1);
            }
        });

        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", categoryList);
                startActivityForResult(intent, 1);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        areaList = new ItemList();
        categoryList = new CategoryList();

        // A failed lookup still calls applyArea, passing null.
        new DefaultAreaTask(context, AppConfig.latitude, AppConfig.longitude, "join", new TaskCallback() {
            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((DefaultAreaTask) o);
            }

            public void onTaskFinished(DefaultAreaTask task) {
                ListItem defaultAreaItem = null;
                if(task.isSuccess()) {
                    defaultAreaItem = task.getArea();
                }
                applyArea(defaultAreaItem);
            }
        }).execute();
    }

    /**
     * Only the selector is null-checked; the area itself may be null.
     */
    private void applyArea(ListItem area) {
        if(areaSelectView != null) {
            areaSelectView.setArea(area);
        }
    }

    /**
     * An empty selection shows the placeholder text and hides the container. Otherwise the
     * container is emptied and refilled, so chips never pile up across picks. The list is sorted
     * in place before drawing, so the later JSON in submit uses the same order, and null entries
     * get no view.
     */
    private void refreshCategoryViews() {
        if(categoryList == null || categoryList.size() == 0) {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);

            categoryContainer.removeAllViews();

            categoryList.sort();

            for(Category category : categoryList) {
                if(category != null) {
                    categoryContainer.addView(category.getView(context));
                }
            }
        }
    }
}
