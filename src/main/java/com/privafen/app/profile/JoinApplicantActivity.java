/*
 * Applicant sign-up form. initViews binds the fields, fills the age spinner, prefills the phone
 * number and asks DefaultAreaTask for the area at the current AppConfig coordinates. Categories
 * come back from CategoryMultipleActivity through onActivityResult and are redrawn by
 * refreshCategories. submit validates the inputs in a fixed order and posts them as a string map
 * through ProfileUpdateTask. On success it clears the first-run flag and runs
 * CertificationCheckTask, whose result decides whether this screen simply closes, hands off to
 * identity verification or shows a message first.
 */
package com.privafen.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.profile.task.ProfileUpdateTask;
import app.address.DefaultAreaTask;
import base.BaseJoinActivity;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.certification.task.CertificationCheckTask;
import app.config.AppConfig;
import app.util.AppUtils;
import listing.ItemList;
import listing.ListItem;
import app.task.TaskCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;

public class JoinApplicantActivity extends BaseJoinActivity {
    private final Context context = this;
    /**
     * Category selection is the only activity started for a result here, so any result carrying
     * this code is handled as a category pick.
     */
    private final int requestCode = 1;

    private TextView titleView;
    private EditText nameEditText;
    private RadioGroup sexRadioGroup;
    private Spinner ageSpinner;
    private ArrayAdapter ageAdapter;
    private EditText mobileEditText;
    private AreaSelectView areaView;
    private TextView categoryLabel;
    private FlexboxLayout categoryContainer;
    private EditText titleEditText;
    private Button confirmButton;

    private ItemList selectedAreas;
    private CategoryList selectedCategories;

    /**
     * Sent unchanged as the gosuYN field; it is replaced by an intent extra of the same name,
     * which defaults to "N".
     */
    private String gosuYN = "N";

    /**
     * Each validation failure shows a toast and returns before any request is built, so only the
     * first missing field is reported per tap.
     */
    private void submit() {
        // 선택된 지역정보를 List 객체에 넣는다.
        selectedAreas.clear();
        // selectedAreas is cleared first so repeated taps don't accumulate areas; it ends up
        // holding at most the one area currently in areaView.
        if (areaView != null && areaView.getArea() != null) {
            selectedAreas.add(areaView.getArea());
        }

        // 각종 필드 유효성 검사
        if (nameEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "실명을 입력해주세요.", Toast.LENGTH_SHORT).show();
            nameEditText.requestFocus();
            return;
        }
        if (sexRadioGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(context, "성별을 선택해주세요.", Toast.LENGTH_SHORT).show();
            sexRadioGroup.requestFocus();
            return;
        }
        // Position 0 is the placeholder entry added by fillAgeSpinner, so it means no age has been
        // picked.
        if (ageSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "나이를 선택해주세요.", Toast.LENGTH_SHORT).show();
            ageSpinner.requestFocus();
            return;
        }
        if (mobileEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "핸드폰번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            mobileEditText.requestFocus();
            return;
        }
        // Area and category have no focusable input, so only a toast is shown.
        if (selectedAreas.size() == 0) {
            Toast.makeText(context, "거주지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedCategories.size() == 0) {
            Toast.makeText(context, "구직분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (titleEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "구직내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            titleEditText.requestFocus();
            return;
        }

        String name = nameEditText.getText().toString().trim();
        String sex = "F";
        // Any checked button other than sex_m_rb is sent as F; the check above guarantees that one
        // is checked.
        if (sexRadioGroup.getCheckedRadioButtonId() == R.id.sex_m_rb) sex = "M";
        // Each spinner item is an age followed by a suffix, and stripping every non-digit leaves
        // the number: the 30-year entry becomes 30. AppUtils.toggleAgeBirthYear turns that into
        // the birthYear value sent.
        int birthYear = AppUtils.toggleAgeBirthYear(Integer.valueOf(ageSpinner.getSelectedItem().toString().replaceAll("\\D+","")));
        String mobile = mobileEditText.getText().toString().trim();
        String title = titleEditText.getText().toString().trim();

        // A new applicant is always registered with email and mobile receiving enabled;
        // SettingActivity can change these later.
        String emailYN = "Y";
        String mobileYN = "Y";

        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "applicant");
        fields.put("name", name);
        fields.put("sex", sex);
        fields.put("birthYear", String.valueOf(birthYear));
        fields.put("mobile", mobile);
        fields.put("title", title);
        fields.put("gosuYN", gosuYN);
        fields.put("emailYN", emailYN);
        fields.put("mobileYN", mobileYN);
        // Coordinates are read from AppConfig at submit time, the same source initViews used for
        // the default area.
        fields.put("latitude", String.valueOf(AppConfig.latitude));
        fields.put("longitude", String.valueOf(AppConfig.longitude));
        // The email key is left out entirely when no email is available.
        if (AppUtils.getEmail(context) != null) fields.put("email", AppUtils.getEmail(context));

        // If JSON conversion fails, the stack trace is printed and the request is still sent.
        // Because areas is converted first, the request then lacks either categories alone or both
        // keys.
        try {
            fields.put("areas", selectedAreas.toJson().toString());
            fields.put("categories", selectedCategories.toJson(true).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two null arguments are passed to ProfileUpdateTask as given. When the update does
        // not succeed, this callback does nothing and the form stays open for another try.
        ProfileUpdateTask task = new ProfileUpdateTask(context, fields, null, null, new TaskCallback() {
            public void onTaskFinished(ProfileUpdateTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "회원 정보를 등록하였습니다.", Toast.LENGTH_SHORT).show();
                    // setResultCode comes from BaseJoinActivity and is given RESULT_OK, the value
                    // JoinActivity.onActivityResult waits for before running finishJoin.
                    setResultCode(Activity.RESULT_OK);

                    // Sets the same package-named isFirstRun flag that JoinActivity.finishJoin
                    // writes. Doing it here covers the certification path, where this screen
                    // finishes the chooser directly.
                    SharedPreferences.Editor PE = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

                    PE.putBoolean("isFirstRun", false);
                    PE.commit();

                    // 본인인증 체크
                    CertificationCheckTask certTask = new CertificationCheckTask(context, new TaskCallback() {
                        @Override
                        public void onTaskFinished(Object o) {
                            onTaskFinished((CertificationCheckTask) o);
                        }

                        public void onTaskFinished(CertificationCheckTask task) {
                            if (task.getResult() == CertificationCheckTask.RESULT_SUCCESS) {
                                // 결과가 1이면 그냥 종료한다.
                                finish();
                            } else if (task.getResult() == CertificationCheckTask.RESULT_REQUEST) {
                                // 결과가 2이면 Certification2Activity로 이동한다.
                                Intent intent = new Intent(context, Certification2Activity.class);
                                intent.putExtra("isProfile", true);
                                startActivity(intent);
                                try {
                                    // The chooser is closed through its static reference so it
                                    // does not remain under the certification screen. Any
                                    // exception is only logged, and this screen still finishes.
                                    if (JoinActivity.activity != null) JoinActivity.activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            } else {
                                // 그 밖의 결과면 메시지를 AlertDialog로 띄운다.
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.app_name)
                                        .setMessage(task.getMsg())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissing the dialog finishes the form whatever
                                                // the message says; the profile itself was already
                                                // saved.
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    });
                    // Runs only after a successful profile update, so the certification status is
                    // checked for the newly saved profile.
                    certTask.execute();
                }
            }

            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((ProfileUpdateTask) o);
            }
        });
        task.execute();
    }

    private void initViews() {

        Intent intent = getIntent();
        // hasExtra is checked first, and the getString default also covers an extra that is
        // present but null.
        if (intent.hasExtra("gosuYN")) gosuYN = intent.getExtras().getString("gosuYN", "N");

        titleView = (TextView) findViewById(R.id.title_tv);
        nameEditText = (EditText) findViewById(R.id.name_et);
        sexRadioGroup = (RadioGroup) findViewById(R.id.sex_rg);
        ageSpinner = (Spinner) findViewById(R.id.age_sp);
        mobileEditText = (EditText) findViewById(R.id.mobile_et);
        areaView = (AreaSelectView) findViewById(R.id.area_asv);
        categoryLabel = (TextView) findViewById(R.id.category_tv);
        categoryContainer = (FlexboxLayout) findViewById(R.id.category_container_fl);
        titleEditText = (EditText) findViewById(R.id.title_et);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ageAdapter = new ArrayAdapter<>(context, R.layout.item_spinner);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageAdapter);
        // Child 0 of the spinner is the view showing the current selection. It gets the hint
        // colour while the placeholder is selected and the normal text colour otherwise.
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 선택되었을 때 글자색 처리를 위한 작업
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Needs ageAdapter to exist. It replaces all items with the placeholder plus ages 15 to
        // 75, 62 entries in total.
        fillAgeSpinner();

        // 휴대폰번호를 가져올 수 있다면 그 값을 기본값으로 채운다.
        if (AppUtils.getMobile(context) != null) mobileEditText.setText(AppUtils.getMobile(context));

        // The label and the chip container both open the same multi-select screen and pass the
        // current selection in the categories extra. refreshCategories decides which of the two is
        // visible to tap.
        categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", selectedCategories);
                startActivityForResult(intent, requestCode);
            }
        });
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", selectedCategories);
                startActivityForResult(intent, requestCode);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // 지역, 카테고리 데이터는 미리 객체를 생성해준다.
        selectedAreas = new ItemList();
        // Both lists must exist before submit or onActivityResult runs, since both use them
        // without a null check.
        selectedCategories = new CategoryList();

        // 현재 좌표의 지역 정보를 읽어온다.
        DefaultAreaTask task = new DefaultAreaTask(context, AppConfig.latitude, AppConfig.longitude, "join", new TaskCallback() {
            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((DefaultAreaTask) o);
            }

            public void onTaskFinished(DefaultAreaTask task) {
                // A failed lookup still calls showArea, with null.
                ListItem area = null;
                if (task.isSuccess()) area = task.getArea();
                showArea(area);
            }
        });
        task.execute();
    }

    /**
     * Index 0 holds the placeholder and index n holds age 14+n; submit relies on index 0 being the
     * placeholder.
     */
    private void fillAgeSpinner() {
        ArrayList<String> ages = new ArrayList<>();
        ages.add("나이");

        for (int age = 15; age <= 75; age++) {
            ages.add(age + "세");
        }

        ageAdapter.clear();
        ageAdapter.addAll(ages);
        ageAdapter.notifyDataSetChanged();
    }

    // 읽어온 지역 정보를 출력한다.
    private void showArea(ListItem area) {
        if (areaView != null) {
            areaView.setArea(area);
        }
    }

    /**
     * An empty or null selection shows the label as the tap target. Otherwise the selection is
     * sorted in place and redrawn as one view per category, skipping null entries.
     */
    private void refreshCategories() {
        if (selectedCategories == null || selectedCategories.size() == 0) {
            categoryLabel.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
        } else{
            categoryLabel.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);
            // Old chips are removed first so each new result replaces the display rather than
            // appending to it.
            categoryContainer.removeAllViews();
            selectedCategories.sort();
            for (Category category : selectedCategories) {
                if (category != null) categoryContainer.addView(category.getView(context));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK carrying the categories extra replaces the selection; the list
                // is cleared and refilled, so the returned list becomes the whole new selection.
                if (data.hasExtra("categories")) {
                    selectedCategories.clear();
                    // The extra is read as a raw Collection and copied into the existing
                    // CategoryList rather than replacing the field.
                    selectedCategories.addAll((Collection) data.getSerializableExtra("categories"));
                    refreshCategories();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_applicant);

        // All setup, including the default-area request, happens in initViews after the layout is
        // set, because it looks up views by id.
        initViews();
    }
}
