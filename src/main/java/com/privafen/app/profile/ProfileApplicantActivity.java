/*
 * Runs the job-seeker ("applicant") profile form: it loads the user's data into the inputs, lets
 * them edit it, and either uploads it or keeps it as a local draft. initViews binds the widgets
 * and then chains background tasks: a certification gate, a user reload, applyProfileData, an
 * optional draft restore, and a PC-login lookup. buildParams is the single place the form is read
 * into a key/value map. saveProfile uploads that map, and saveTemporary writes it as JSON into the
 * activity's preferences. applyProfileData reads the same keys back from either source. The
 * dataLoaded and profileSaved flags control whether leaving the screen goes through saveOnExit or
 * closes at once.
 */
package com.privafen.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.task.PcLoginInfoTask;
import app.task.UserLoadTask;
import app.task.TaskCallback;
import app.category.model.Category;
import app.category.model.CategoryList;
import app.certification.CertCheckTask;
import app.certification.CertStatusTask;
import com.privafen.app.R;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.common.address.AddressSearchActivity;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.main.MainActivity;
import com.privafen.app.webview.WebViewActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.config.AppConfig;
import app.dialogs.SupportDialogs;
import faq.Faq;
import faq.FaqList;
import listing.ItemList;
import listing.ListItem;
import app.model.CurrentUser;
import photo.ImageSaver;
import app.profile.task.ProfileUpdateTask;
import org.apache.commons.lang3.StringUtils;
import app.ui.ViewPair;
import app.util.AppUtils;
import app.certification.task.CertificationCheckTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApplicantActivity extends Activity {

    /**
     * The activity itself is kept as a Context so that anonymous listeners and task callbacks can
     * pass it without writing ProfileApplicantActivity.this.
     */
    private final Context context = this;

    private TextView titleTextView;

    /**
     * Each pair links a tappable section header to the container it shows or hides.
     * titleClickListener walks this list to find which header was tapped.
     */
    private ArrayList<ViewPair> titleSections;

    private Switch visibleSwitch;
    private LinearLayout invisibleNoticeLayout;

    private EditText titleEditText;
    private EditText contentEditText;
    private LinearLayout attachPhotoLayout;

    private AreaSelectView areaSelectView;

    private TextView categoryTextView;

    private FlexboxLayout categoryContainer;

    private Spinner payTypeSpinner;

    private EditText payDesireEditText;

    private LinearLayout profilePhotoLayout;
    private ImageView profilePhotoImageView;
    private TextView profilePhotoConfirmTextView;
    private TextView profilePhotoTextView;

    private EditText nameEditText;

    private RadioGroup sexRadioGroup;
    private Spinner ageSpinner;
    private ArrayAdapter payTypeAdapter;
    private ArrayAdapter ageAdapter;

    private EditText mobileEditText;
    private CheckBox mobileHideCheckBox;

    private TextView addressPrimaryTextView;
    private EditText addressSecondaryEditText;

    private Spinner achievementSpinner;
    private EditText achievementNameEditText;
    private ArrayAdapter achievementAdapter;

    private CheckBox photoHideCheckBox;

    private LinearLayout faqContainer;

    private TextView certificationStatusTextView;
    private Button certificationButton;

    private LinearLayout pcLoginLayout;
    private TextView pcLoginUrlTextView;
    private TextView pcLoginUserIdTextView;
    private TextView pcLoginPasswdTextView;

    private Button saveButton;
    private Button confirmButton;

    private File profilePhotoFile;
    /**
     * Holds two kinds of entries. File objects are images picked on this device; Strings are photo
     * names already on the server, taken from the user's pipe-separated photo field.
     * refreshAttachedPhotos tells them apart with instanceof.
     */
    private ArrayList attachedPhotos;
    /**
     * After collectAreas runs, this holds either zero entries or the one area from areaSelectView.
     * applyProfileData can fill it from JSON before the selector is updated.
     */
    private ItemList areaList;
    private CategoryList categoryList;
    private FaqList faqList;

    /**
     * -1 marks "no coordinate yet". initViews replaces it with the session's location or
     * AppConfig's, and an address search result overrides both.
     */
    private double latitude = -1d;
    private double longitude = -1d;

    /**
     * Taken from the "gosuYN" intent extra. buildParams sends it only when it is "Y".
     */
    private String gosuYn = "N";
    private final CurrentUser userSession = CurrentUser.getInstance();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayOptions;

    /**
     * dataLoaded becomes true once applyProfileData has run. profileSaved becomes true after a
     * successful upload. Together they decide whether finish() closes the screen or goes through
     * saveOnExit.
     */
    private boolean dataLoaded = false;
    private boolean profileSaved = false;

    /**
     * Key of the draft JSON in this activity's private preferences. applyProfileData reads the
     * same key through the literal "PROFILE_SAVED", so both must stay equal.
     */
    private final String prefKeyProfileSaved = "PROFILE_SAVED";

    /**
     * The two photo pickers use request codes 1 and 2. handlePickedFile then receives the matching
     * *ResultCode constant, which has the same value, to decide where the saved image goes.
     */
    private final int pickPhotoRequest = 1;
    private final int attachPhotoRequest = 2;
    private final int profilePhotoResultCode = 1;
    private final int attachPhotoResultCode = 2;
    private final int categoryRequestCode = 3;
    private final int addressRequestCode = 4;

    public ProfileApplicantActivity() {
        // Images are scaled exactly to the target view and cached both in memory and on disk, so
        // thumbnails rebuilt by refreshAttachedPhotos do not refetch on every redraw.
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void finish() {
        // After data has loaded, and until saveProfile succeeds, finishing goes to saveOnExit,
        // which submits a complete form or keeps a draft and closes. The activity closes here once
        // profileSaved is true or nothing has been loaded yet, as on the certification-dialog path
        // that skips loading.
        if (dataLoaded && !profileSaved) {
            // Any exception from saveOnExit is only printed, and super.finish is then not reached,
            // so the screen stays open.
            try {
                saveOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo-picker results are ignored unless RESULT_OK. Otherwise data could be null, and
        // handlePickedFile reads data.getData().
        if (requestCode == pickPhotoRequest) {
            if (resultCode != RESULT_OK) return;
            handlePickedFile(profilePhotoResultCode, data);
        } else if (requestCode == attachPhotoRequest) {
            if (resultCode != RESULT_OK) return;
            handlePickedFile(attachPhotoResultCode, data);
        } else if (requestCode == categoryRequestCode) {
            // The picked categories replace the whole list rather than merging with it. The chips
            // are then rebuilt.
            if (resultCode == RESULT_OK && data.hasExtra("categories")) {
                categoryList.clear();
                categoryList.addAll((Collection) data.getSerializableExtra("categories"));
                refreshCategories();
            }
        } else if (requestCode == addressRequestCode) {
            // All three extras are required. A partial result leaves the address text and
            // coordinates untouched, and the current coordinates serve as fallbacks for
            // getDoubleExtra.
            if (resultCode == RESULT_OK && data.hasExtra("address") && data.hasExtra("latitude") && data.hasExtra("longitude")) {
                addressPrimaryTextView.setText(data.getStringExtra("address"));
                latitude = data.getDoubleExtra("latitude", latitude);
                longitude = data.getDoubleExtra("longitude", longitude);
            }
        }
    }

    /**
     * Copies the picked image through ImageSaver in the background. In the callback,
     * profilePhotoResultCode replaces the single profile photo, while attachPhotoResultCode
     * appends to attachedPhotos. A failed save, or a file that does not exist, changes nothing and
     * shows no message.
     */
    private void handlePickedFile(final int requestCode, Intent data) {
        new ImageSaver(context, data.getData(), new TaskCallback<ImageSaver>() {
            @Override
            public void onTaskFinished(ImageSaver imageSaver) {
                if (imageSaver.isSuccess()) {
                    if (requestCode == profilePhotoResultCode) {
                        if (imageSaver.getFile() != null && imageSaver.getFile().exists()) {
                            profilePhotoFile = imageSaver.getFile();
                            refreshProfilePhoto();
                        }
                    } else if (requestCode == attachPhotoResultCode) {
                        if (imageSaver.getFile() != null && imageSaver.getFile().exists()) {
                            attachedPhotos.add(imageSaver.getFile());
                            refreshAttachedPhotos();
                        }
                    }
                }
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up every widget by id.
        setContentView(R.layout.activity_profile_applicant);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the first load completes, the certification views have not been filled yet.
        // Afterwards the status is refreshed each time the screen returns to the foreground, for
        // example after the certification web page opened by certificationButton.
        if (dataLoaded) {
            loadCertStatus();
        }
    }

    /**
     * Validates in the order title, area, category, name, sex, age, and stops at the first missing
     * value with a toast. Only then does it upload buildParams together with the profile photo and
     * the attached photos. isRequiredFilled repeats the same checks without messages, so the two
     * must be changed together.
     */
    private void saveProfile() {
        if (titleEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "구직내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            titleEditText.requestFocus();
            return;
        }

        // areaList is only current if collectAreas ran first. Both the confirm button and
        // saveOnExit call it before reaching this method.
        if (areaList.size() == 0) {
            Toast.makeText(context, "거주지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (categoryList.size() == 0) {
            Toast.makeText(context, "구직분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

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

        // Position 0 of the age spinner is the placeholder entry added by fillAgeOptions, so it
        // counts as "no age chosen".
        if (ageSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "나이를 선택해주세요.", Toast.LENGTH_SHORT).show();
            ageSpinner.requestFocus();
            return;
        }

        new ProfileUpdateTask(context, buildParams(), profilePhotoFile, attachedPhotos, new TaskCallback<ProfileUpdateTask>() {
            @Override
            public void onTaskFinished(ProfileUpdateTask task) {
                // On failure nothing is shown and profileSaved stays false, so the next back press
                // goes through saveOnExit again.
                if (task.isSuccess()) {
                    Toast.makeText(context, "회원 정보를 등록하였습니다.", Toast.LENGTH_SHORT).show();

                    // The draft is removed only after a successful upload, so a failed upload
                    // keeps any earlier draft.
                    getPreferences(Activity.MODE_PRIVATE).edit().remove(prefKeyProfileSaved).commit();

                    setResult(RESULT_OK);
                    // This must be set before any of the finish() calls below. Otherwise the
                    // overridden finish would see unsaved data and run saveOnExit, uploading again
                    // instead of closing.
                    profileSaved = true;

                    new CertificationCheckTask(context, new TaskCallback<CertificationCheckTask>() {
                        @Override
                        public void onTaskFinished(CertificationCheckTask task) {
                            // 1 closes, 2 opens the certification screen, anything else shows the returned message
                            if (task.getResult() == CertificationCheckTask.RESULT_SUCCESS) {
                                finish();
                            } else if (task.getResult() == CertificationCheckTask.RESULT_REQUEST) {
                                Intent intent = new Intent(context, Certification2Activity.class);
                                intent.putExtra("isProfile", true);

                                startActivity(intent);

                                // MainActivity.activity is a static reference that may be null.
                                // Finishing it is wrapped so that a failure there does not keep
                                // this screen from closing.
                                try {
                                    Activity mainActivity = MainActivity.activity;
                                    if (mainActivity != null) {
                                        mainActivity.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                finish();
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.app_name)
                                        .setMessage(task.getMsg())
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .create().show();
                            }
                        }
                    }).execute();
                }
            }
        }).execute();
    }

    /**
     * Runs when the user leaves a loaded, unsaved form. The area is read from the selector first.
     * A form that passes isRequiredFilled is uploaded through saveProfile, and the screen closes
     * only once that succeeds. Any other form is written as a draft and the screen closes
     * immediately, bypassing the overridden finish.
     */
    private void saveOnExit() {
        collectAreas();

        if (isRequiredFilled()) {
            saveProfile();
        } else {
            saveTemporary();
            super.finish();
        }
    }

    /**
     * Same conditions as the validation in saveProfile, checked in a different order and without
     * toasts or focus changes. It answers only whether an upload would pass validation.
     */
    private boolean isRequiredFilled() {
        if (nameEditText.getText().toString().trim().length() == 0) return false;
        if (sexRadioGroup.getCheckedRadioButtonId() == -1) return false;
        if (ageSpinner.getSelectedItemPosition() == 0) return false;
        if (areaList.size() == 0) return false;
        if (categoryList.size() == 0) return false;
        if (titleEditText.getText().toString().trim().length() == 0) return false;

        return true;
    }

    /**
     * Fills the form from a JSON object. kind 2 reads the local draft; any other value reads the
     * session's userInfo. Missing keys fall back to defaults: empty text, visible "Y", and the
     * current coordinates. A parse failure is caught, so any fields set before it keep their
     * values. The views are still refreshed, and the method always ends with dataLoaded set to
     * true.
     */
    private void applyProfileData(final int kind) {
        try {
            JSONObject jsonObject;

            if (kind == 2) {
                // Only reached after hasSavedProfile reported a draft. An empty or missing value
                // would make the JSONObject constructor throw, which the catch below absorbs.
                jsonObject = new JSONObject(getPreferences(Activity.MODE_PRIVATE).getString("PROFILE_SAVED", ""));
            } else {
                jsonObject = userSession.userInfo.toJson();
            }

            visibleSwitch.setChecked(jsonObject.optString("visibleYN", "Y").equals("Y") ? true : false);
            // The notice is shown only while the profile is hidden. The switch listener set in
            // initViews keeps the same rule later.
            invisibleNoticeLayout.setVisibility(visibleSwitch.isChecked() ? View.GONE : View.VISIBLE);

            titleEditText.setText(jsonObject.optString("title", ""));
            contentEditText.setText(jsonObject.optString("content", ""));
            // These codes map to spinner positions 1 to 6, in the same order as the payTypeAdapter
            // labels. An unknown or missing code leaves the spinner where it is, so the order
            // here, the adapter array and buildParams must stay aligned.
            if (jsonObject.optString("payType", "").equals("hourly")) {
                payTypeSpinner.setSelection(1);
            } else if (jsonObject.optString("payType", "").equals("daily")) {
                payTypeSpinner.setSelection(2);
            } else if (jsonObject.optString("payType", "").equals("weekly")) {
                payTypeSpinner.setSelection(3);
            } else if (jsonObject.optString("payType", "").equals("monthly")) {
                payTypeSpinner.setSelection(4);
            } else if (jsonObject.optString("payType", "").equals("yearly")) {
                payTypeSpinner.setSelection(5);
            } else if (jsonObject.optString("payType", "").equals("each")) {
                payTypeSpinner.setSelection(6);
            }
            payDesireEditText.setText(jsonObject.optString("payDesire", ""));

            nameEditText.setText(jsonObject.optString("name", ""));

            if (jsonObject.optString("sex", "").equals("M")) {
                sexRadioGroup.check(R.id.sex_m_rb);
            } else if (jsonObject.optString("sex", "").equals("F")) {
                sexRadioGroup.check(R.id.sex_f_rb);
            }

            // The age list starts at position 1 with 15, so a value v lands on position v - 14.
            // For example, 15 gives position 1 and 30 gives position 16. Values outside 15 to 75
            // would point outside the list.
            ageSpinner.setSelection(AppUtils.toggleAgeBirthYear(jsonObject.optInt("birthYear", 0)) - 14); // 15세부터 설정

            mobileEditText.setText(jsonObject.optString("mobile", ""));
            // When neither source has a mobile number, the number reported by AppUtils.getMobile
            // is used, if it returns a non-empty one.
            if (mobileEditText.getText().toString().trim().length() == 0) {
                String mobile = AppUtils.getMobile(context);
                if (!StringUtils.isEmpty(mobile)) {
                    mobileEditText.setText(mobile);
                }
            }
            // The single-argument optString returns an empty string for a missing key, so a
            // missing flag leaves the box unchecked.
            mobileHideCheckBox.setChecked(jsonObject.optString("mobileHideYN").equals("Y") ? true : false);

            addressPrimaryTextView.setText(jsonObject.optString("addressPrimary", ""));
            addressSecondaryEditText.setText(jsonObject.optString("addressSecondary", ""));

            // Codes map to achievementSpinner positions 1 to 14, matching the label order in
            // achievementAdapter and the reverse mapping in buildParams. Unknown codes leave the
            // selection unchanged.
            if (jsonObject.optString("achievement", "").equals("highschool-ing")) {
                achievementSpinner.setSelection(1);
            } else if (jsonObject.optString("achievement", "").equals("highschool")) {
                achievementSpinner.setSelection(2);
            } else if (jsonObject.optString("achievement", "").equals("college-ing")) {
                achievementSpinner.setSelection(3);
            } else if (jsonObject.optString("achievement", "").equals("college")) {
                achievementSpinner.setSelection(4);
            } else if (jsonObject.optString("achievement", "").equals("college-leave")) {
                achievementSpinner.setSelection(5);
            } else if (jsonObject.optString("achievement", "").equals("college-stop")) {
                achievementSpinner.setSelection(6);
            } else if (jsonObject.optString("achievement", "").equals("university-ing")) {
                achievementSpinner.setSelection(7);
            } else if (jsonObject.optString("achievement", "").equals("university")) {
                achievementSpinner.setSelection(8);
            } else if (jsonObject.optString("achievement", "").equals("university-leave")) {
                achievementSpinner.setSelection(9);
            } else if (jsonObject.optString("achievement", "").equals("university-stop")) {
                achievementSpinner.setSelection(10);
            } else if (jsonObject.optString("achievement", "").equals("master-ing")) {
                achievementSpinner.setSelection(11);
            } else if (jsonObject.optString("achievement", "").equals("master")) {
                achievementSpinner.setSelection(12);
            } else if (jsonObject.optString("achievement", "").equals("doctor")) {
                achievementSpinner.setSelection(13);
            } else if (jsonObject.optString("achievement", "").equals("etc")) {
                achievementSpinner.setSelection(14);
            }
            achievementNameEditText.setText(jsonObject.optString("achievementName", ""));

            photoHideCheckBox.setChecked(jsonObject.optString("photoHideYN").equals("Y") ? true : false);

            latitude = jsonObject.optDouble("latitude", latitude);
            longitude = jsonObject.optDouble("longitude", longitude);

            // buildParams stores areas, categories and FAQs as JSON text, so the value is read as
            // a string and parsed again. A draft written by saveTemporary therefore round-trips
            // through this path.
            if (jsonObject.has("areas")) {
                JSONArray areas = new JSONArray(jsonObject.getString("areas"));

                areaList.clear();
                areaList.updateFromJson(areas);
            }

            if (jsonObject.has("categories")) {
                JSONArray categories = new JSONArray(jsonObject.getString("categories"));

                categoryList.clear();
                categoryList.updateFromJson(categories);
            }

            if (jsonObject.has("faqs")) {
                JSONArray faqs = new JSONArray(jsonObject.getString("faqs"));

                faqList.clear();
                faqList.updateFromJson(faqs);
            }
            // At least one empty Faq is always kept, so refreshFaqs draws one input row. As the
            // last row, it carries the add button.
            if (faqList.size() == 0) {
                faqList.add(new Faq());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshAfterLoad();

        dataLoaded = true;
    }

    private boolean hasSavedProfile() {
        // getPreferences is private to this activity, so only drafts written by saveTemporary in
        // this screen are seen here.
        return getPreferences(Activity.MODE_PRIVATE).contains(prefKeyProfileSaved);
    }

    /**
     * Reads every input into the string map used both for the upload and for the draft. Spinner
     * placeholders become "default", no checked sex becomes "N", and no chosen age becomes the
     * current year. Lists are stored as JSON text, and a JSONException only drops the affected
     * keys.
     */
    private HashMap<String, String> buildParams() {
        String visibleYN = visibleSwitch.isChecked() ? "Y" : "N";

        String title = titleEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();

        String payType = "default";
        // Matches by label text rather than by position. Position 0, the negotiable label, matches
        // none of the branches and stays "default".
        if (payTypeSpinner.getSelectedItem().equals("시급")) {
            payType = "hourly";
        } else if (payTypeSpinner.getSelectedItem().equals("일당")) {
            payType = "daily";
        } else if (payTypeSpinner.getSelectedItem().equals("주급")) {
            payType = "weekly";
        } else if (payTypeSpinner.getSelectedItem().equals("월급")) {
            payType = "monthly";
        } else if (payTypeSpinner.getSelectedItem().equals("연봉")) {
            payType = "yearly";
        } else if (payTypeSpinner.getSelectedItem().equals("건당")) {
            payType = "each";
        }

        String payDesire = payDesireEditText.getText().toString().trim();

        String name = nameEditText.getText().toString().trim();
        String sex = "N";
        if (sexRadioGroup.getCheckedRadioButtonId() == R.id.sex_m_rb) {
            sex = "M";
        } else if (sexRadioGroup.getCheckedRadioButtonId() == R.id.sex_f_rb) {
            sex = "F";
        }

        // Example: "30세" has its non-digits stripped to 30, and that number is passed to
        // AppUtils.toggleAgeBirthYear. With no age chosen, the current calendar year is sent
        // instead.
        int birthYear = Calendar.getInstance().get(Calendar.YEAR);
        if (ageSpinner.getSelectedItemPosition() > 0) {
            birthYear = AppUtils.toggleAgeBirthYear(Integer.valueOf(((String) ageSpinner.getSelectedItem()).replaceAll("\\D+","")));
        }

        String mobile = mobileEditText.getText().toString().trim();
        String mobileHideYN = mobileHideCheckBox.isChecked() ? "Y" : "N";

        String addressPrimary = addressPrimaryTextView.getText().toString().trim();
        String addressSecondary = addressSecondaryEditText.getText().toString().trim();

        String achievement = "default";
        if (achievementSpinner.getSelectedItemPosition() == 1) {
            achievement = "highschool-ing";
        } else if (achievementSpinner.getSelectedItemPosition() == 2) {
            achievement = "highschool";
        } else if (achievementSpinner.getSelectedItemPosition() == 3) {
            achievement = "college-ing";
        } else if (achievementSpinner.getSelectedItemPosition() == 4) {
            achievement = "college";
        } else if (achievementSpinner.getSelectedItemPosition() == 5) {
            achievement = "college-leave";
        } else if (achievementSpinner.getSelectedItemPosition() == 6) {
            achievement = "college-stop";
        } else if (achievementSpinner.getSelectedItemPosition() == 7) {
            achievement = "university-ing";
        } else if (achievementSpinner.getSelectedItemPosition() == 8) {
            achievement = "university";
        } else if (achievementSpinner.getSelectedItemPosition() == 9) {
            achievement = "university-leave";
        } else if (achievementSpinner.getSelectedItemPosition() == 10) {
            achievement = "university-stop";
        } else if (achievementSpinner.getSelectedItemPosition() == 11) {
            achievement = "master-ing";
        } else if (achievementSpinner.getSelectedItemPosition() == 12) {
            achievement = "master";
        } else if (achievementSpinner.getSelectedItemPosition() == 13) {
            achievement = "doctor";
        } else if (achievementSpinner.getSelectedItemPosition() == 14) {
            achievement = "etc";
        }
        String achievementName = achievementNameEditText.getText().toString().trim();

        String photoHideYN = photoHideCheckBox.isChecked() ? "Y" : "N";

        HashMap<String, String> params = new HashMap<>();

        params.put("type", "applicant");
        params.put("visibleYN", visibleYN);
        params.put("title", title);
        params.put("content", content);

        params.put("payType", payType);
        params.put("payDesire", payDesire);

        params.put("name", name);
        params.put("sex", sex);
        params.put("birthYear", String.valueOf(birthYear));

        params.put("mobile", mobile);
        params.put("mobileHideYN", mobileHideYN);

        params.put("addressPrimary", addressPrimary);
        params.put("addressSecondary", addressSecondary);

        params.put("achievement", achievement);
        params.put("achievementName", achievementName);

        params.put("photoHideYN", photoHideYN);

        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));

        try {
            params.put("areas", areaList.toJson().toString());
            params.put("categories", categoryList.toJson(true).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Typed FAQ text lives only in the row views until syncFaqInputs copies it into the Faq
        // objects, so it must run before faqList is serialized.
        try {
            syncFaqInputs();

            params.put("faqs", faqList.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // gosuYN is added only when it is exactly "Y". Otherwise the key is absent from the map.
        if (!StringUtils.isEmpty(gosuYn) && gosuYn.equals("Y")) {
            params.put("gosuYN", gosuYn);
        }

        return params;
    }

    private void initViews() {
        Intent intent = getIntent();
        // When the extra is present, a missing value inside it still falls back to "N".
        if (intent.hasExtra("gosuYN")) {
            gosuYn = intent.getExtras().getString("gosuYN", "N");
        }

        titleTextView = (TextView) findViewById(R.id.title_tv);

        visibleSwitch = (Switch) findViewById(R.id.visible_sw);
        invisibleNoticeLayout = (LinearLayout) findViewById(R.id.invisible_notice_ll);

        titleEditText = (EditText) findViewById(R.id.title_et);
        contentEditText = (EditText) findViewById(R.id.content_et);
        attachPhotoLayout = (LinearLayout) findViewById(R.id.attach_photo_ll);

        areaSelectView = (AreaSelectView) findViewById(R.id.area_asv);

        categoryTextView = (TextView) findViewById(R.id.category_tv);
        categoryContainer = (FlexboxLayout) findViewById(R.id.category_container_fl);

        payTypeSpinner = (Spinner) findViewById(R.id.pay_type_sp);
        payDesireEditText = (EditText) findViewById(R.id.pay_desire_et);

        profilePhotoLayout = (LinearLayout) findViewById(R.id.profile_photo_ll);
        profilePhotoImageView = (ImageView) findViewById(R.id.profile_photo_iv);
        profilePhotoConfirmTextView = (TextView) findViewById(R.id.profile_photo_confirm_tv);
        profilePhotoTextView = (TextView) findViewById(R.id.profile_photo_tv);

        nameEditText = (EditText) findViewById(R.id.name_et);

        sexRadioGroup = (RadioGroup) findViewById(R.id.sex_rg);
        ageSpinner = (Spinner) findViewById(R.id.age_sp);

        mobileEditText = (EditText) findViewById(R.id.mobile_et);
        mobileHideCheckBox = (CheckBox) findViewById(R.id.mobile_hide_cb);

        addressPrimaryTextView = (TextView) findViewById(R.id.address_primary_tv);
        addressSecondaryEditText = (EditText) findViewById(R.id.address_secondary_et);

        achievementSpinner = (Spinner) findViewById(R.id.achievement_sp);
        achievementNameEditText = (EditText) findViewById(R.id.achievement_name_et);

        photoHideCheckBox = (CheckBox) findViewById(R.id.photo_hide_cb);

        faqContainer = (LinearLayout) findViewById(R.id.faq_container_ll);

        certificationStatusTextView = (TextView) findViewById(R.id.certification_status_tv);
        certificationButton = (Button) findViewById(R.id.certification_btn);

        pcLoginLayout = (LinearLayout) findViewById(R.id.pc_login_ll);
        pcLoginUrlTextView = (TextView) findViewById(R.id.pc_login_url_tv);
        pcLoginUserIdTextView = (TextView) findViewById(R.id.pc_login_userid_tv);
        pcLoginPasswdTextView = (TextView) findViewById(R.id.pc_login_passwd_tv);

        saveButton = (Button) findViewById(R.id.save_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        // Lets the multi-line content field scroll inside the outer scrolling layout while it has
        // focus.
        allowScrollInside(contentEditText);

        titleSections = new ArrayList<>();
        titleSections.add(new ViewPair(findViewById(R.id.default_title_ll), findViewById(R.id.default_container_ll)));
        titleSections.add(new ViewPair(findViewById(R.id.faq_title_ll), findViewById(R.id.faq_container_ll)));
        titleSections.add(new ViewPair(findViewById(R.id.certification_title_ll), findViewById(R.id.certification_container_ll)));
        // Every section header shares one listener, which finds its own pair by comparing views.
        for (int i = 0; i < titleSections.size(); i++) {
            titleSections.get(i).titleView.setOnClickListener(titleClickListener);
        }

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                invisibleNoticeLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
            }
        });

        // The category text and the chip container open the same multi-select screen, and the
        // current list is passed in as its starting selection.
        categoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", categoryList);
                startActivityForResult(intent, categoryRequestCode);
            }
        });
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryMultipleActivity.class);
                intent.putExtra("categories", categoryList);
                startActivityForResult(intent, categoryRequestCode);
            }
        });

        // Labels are in the order of the payType codes used by applyProfileData, with the
        // negotiable option at position 0.
        payTypeAdapter = new ArrayAdapter<>(context, R.layout.item_spinner, new String[]{"협의", "시급", "일당", "주급", "월급", "연봉", "건당"});
        payTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payTypeSpinner.setAdapter(payTypeAdapter);
        payTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(i == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        profilePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                ProfileApplicantActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), pickPhotoRequest);
            }
        });
        // Only the look changes here. Tapping anywhere in profilePhotoLayout opens the picker.
        profilePhotoTextView.setPaintFlags(profilePhotoTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ageAdapter = new ArrayAdapter<>(context, R.layout.item_spinner);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageAdapter);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(i == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Must run after ageAdapter is attached, since it fills that adapter: one placeholder and
        // then the ages.
        fillAgeOptions();

        addressPrimaryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressSearchActivity.class);

                startActivityForResult(intent, addressRequestCode);
            }
        });

        // Position 0 is the "select" placeholder. Positions 1 to 14 correspond to the achievement
        // codes in buildParams and applyProfileData.
        achievementAdapter = new ArrayAdapter<>(context, R.layout.item_spinner, new String[]{"선택", "고등학교 재학", "고등학교 졸업", "대학(2,3년) 재학", "대학(2,3년) 졸업", "대학(2,3년) 휴학", "대학(2,3년) 중퇴", "대학교 재학", "대학교 졸업", "대학교 휴학", "대학교 중퇴", "대학원 재학", "대학원(석사) 졸업", "대학원(박사) 졸업", "기타"});
        achievementAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        achievementSpinner.setAdapter(achievementAdapter);
        achievementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(i == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        certificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "본인인증");
                intent.putExtra("url", "https://app.example/?view=certification");
                startActivity(intent);
            }
        });

        // Save keeps only a local draft. Validation and upload happen through the confirm button.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectAreas();

                saveTemporary();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectAreas();

                saveProfile();
            }
        });

        // These collections must exist before the asynchronous chain below calls applyProfileData
        // and loadExistingPhotos, both of which fill them.
        attachedPhotos = new ArrayList<>();
        areaList = new ItemList();
        categoryList = new CategoryList();
        faqList = new FaqList();

        // The session's own location is used only when both coordinates differ from -1. Otherwise
        // both come from AppConfig, so the pair is never mixed.
        if (userSession != null && userSession.userInfo != null && userSession.userInfo.latitude != -1d && userSession.userInfo.longitude != -1d) {
            latitude = userSession.userInfo.latitude;
            longitude = userSession.userInfo.longitude;
        } else {
            latitude = AppConfig.latitude;
            longitude = AppConfig.longitude;
        }

        new CertCheckTask(context, "profileApplicant", new TaskCallback<CertCheckTask>() {
            @Override
            public void onTaskFinished(CertCheckTask task) {
                // When certification is required, only the dialog is shown and nothing is loaded.
                // dataLoaded stays false, so finish closes the screen directly.
                if(task.getResultCode() == CertCheckTask.RESULT_CODE_CERT){
                    SupportDialogs.showCertificationDialog(ProfileApplicantActivity.this.context, true);
                }else{
                    new UserLoadTask(context, userSession.userid, new TaskCallback<UserLoadTask>() {
                        @Override
                        public void onTaskFinished(UserLoadTask task) {
                            // A failed reload is not reported. The form is then filled from
                            // whatever the session already held.
                            if (task.isSuccess()) {
                                try {
                                    userSession.updateFromJson(task.getUser().toJson());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            loadExistingPhotos();

                            // Account data is applied first. If the user accepts the draft, its
                            // values overwrite the account data field by field. Cancelling keeps
                            // the account data.
                            applyProfileData(1);

                            if (hasSavedProfile()) {
                                new AlertDialog.Builder(context)
                                        .setTitle("확인")
                                        .setMessage("임시 저장된 데이터가 있습니다.\n데이터를 불러오시겠습니까?")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                applyProfileData(2);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create().show();
                            }

                            loadPcLoginInfo();
                        }
                    }).execute();
                }
            }
        }).execute();
    }

    /**
     * Puts server-side photos into attachedPhotos as name strings split on "|", and draws both
     * photo areas. The image loader is initialised here if needed, because both refresh calls use
     * it. Each call appends without clearing, so it is meant to run once per load.
     */
    private void loadExistingPhotos() {
        if (!(ImageLoader.getInstance().isInited())) {
            AppUtils.initAUIL(context);
        }

        refreshProfilePhoto();

        if (userSession.userInfo.photoYN.equals("Y")) {
            String[] photos = userSession.userInfo.photo.split("\\|");

            for (int i = 0; i < photos.length; i++) {
                attachedPhotos.add(photos[i]);
            }
        }

        refreshAttachedPhotos();
    }

    private void saveTemporary() {
        // Stores the same map that would be uploaded, as one JSON object. commit writes
        // synchronously, which matters because saveOnExit closes the screen right after.
        getPreferences(Activity.MODE_PRIVATE).edit().putString(prefKeyProfileSaved, new JSONObject(buildParams()).toString()).commit();

        Toast.makeText(context, "데이터를 임시 저장하였습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The area lives in areaSelectView, not in areaList, so this copies it over. It must run
     * before validation or buildParams. An empty selector leaves the list empty.
     */
    private void collectAreas() {
        areaList.clear();

        if (areaSelectView != null && areaSelectView.getArea() != null) {
            areaList.add(areaSelectView.getArea());
        }
    }

    /**
     * mainArea may be null when no area is loaded. The selector is given that value as it is.
     */
    private void setAreaSelection(ListItem mainArea) {
        if (areaSelectView != null) {
            areaSelectView.setArea(mainArea);
        }
    }

    /**
     * Shows the placeholder text when there are no categories, and the chips otherwise.
     * categoryList is sorted in place before the chips are rebuilt, so its order changes for later
     * uses too.
     */
    private void refreshCategories() {
        if (categoryList == null || categoryList.size() == 0) {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
        } else {
            categoryTextView.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);

            categoryContainer.removeAllViews();

            categoryList.sort();

            for (Category category : (Iterable<Category>) categoryList) {
                if (category != null) {
                    categoryContainer.addView(category.getView(context));
                }
            }
        }
    }

    /**
     * A failed request is treated the same as "not certified": any status other than "success"
     * shows the uncertified text and the button label for starting certification.
     */
    private void loadCertStatus() {
        new CertStatusTask(context, new TaskCallback<CertStatusTask>() {
            @Override
            public void onTaskFinished(CertStatusTask task) {
                String certStatus = "";
                String name = "";
                String updateDate = "";

                if (task.isSuccess()) {
                    certStatus = task.getCertStatus();
                    name = task.getName();
                    updateDate = task.getUpdateDate();
                }

                if (certStatus.equals("success")) {
                    // The date comes from updateDate, first converted by getDateFromDateTime and
                    // then formatted by getDateString. It appears between the name and the
                    // completion line.
                    certificationStatusTextView.setText(String.format("%s님\n%s\n본인인증이 완료되었습니다.", name, AppUtils.getDateString(AppUtils.getDateFromDateTime(updateDate))));
                    certificationButton.setText("[본인인증 수정하기]");
                } else {
                    certificationStatusTextView.setText("아직 본인인증이 되지 않았습니다.");
                    certificationButton.setText("[본인인증하기]");
                }
            }
        }).execute();
    }

    /**
     * While the field has focus, the parent is asked not to take the touch stream, so dragging
     * scrolls the text instead of the page. A generic ACTION_SCROLL event, such as a mouse wheel,
     * hands control back to the parent and is consumed. Returning false otherwise lets the
     * EditText handle the touch normally.
     */
    private void allowScrollInside(final EditText editedText) {
        editedText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editedText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Builds 62 entries: the placeholder at position 0, then 15 to 75 at positions 1 to 61.
     * applyProfileData relies on that offset of 14.
     */
    private void fillAgeOptions() {
        ArrayList<String> ages = new ArrayList<String>();
        ages.add("나이");
        for (int i = 15; i <= 75; i++) {
            ages.add(i + "세");
        }
        ageAdapter.clear();
        ageAdapter.addAll(ages);
        ageAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every row from faqList. Only the last row gets the add action; all others get
     * delete.
     */
    private void refreshFaqs() {
        faqContainer.removeAllViews();

        for (int i = 0; i < faqList.size(); i++) {
            faqContainer.addView(createFaqView(i, i == faqList.size() - 1));
        }
    }

    /**
     * Copies each row's text back into its Faq. Rows are found by the Faq object set as their tag
     * in createFaqView, and a Faq without a row is left unchanged.
     */
    private void syncFaqInputs() {
        for (int i = 0; i < faqList.size(); i++) {
            Faq faq = faqList.get(i);

            View view = faqContainer.findViewWithTag(faq);

            if (view != null) {
                EditText titleEditText = (EditText) view.findViewById(R.id.title_et);
                faq.title = titleEditText.getText().toString().trim();

                EditText contentEditText = (EditText) view.findViewById(R.id.content_et);
                faq.content = contentEditText.getText().toString().trim();
            }
        }
    }

    /**
     * Inflates one FAQ row and tags it with its Faq, so syncFaqInputs can find it again. faqIndex
     * is fixed when the row is built, which is why every add or delete rebuilds all rows through
     * refreshFaqs.
     */
    private View createFaqView(final int faqIndex, final boolean isLast) {
        final Faq faq = faqList.get(faqIndex);
        View view = View.inflate(context, R.layout.item_faq_input, null);
        view.setTag(faq);

        EditText titleEditText = (EditText) view.findViewById(R.id.title_et);
        EditText contentEditText = (EditText) view.findViewById(R.id.content_et);

        Button actionButton = (Button) view.findViewById(R.id.action_btn);

        allowScrollInside(contentEditText);

        if (isLast) {
            actionButton.setText("질문추가");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new empty Faq is appended first, so after the sync the rebuild draws it
                    // as the new last row. Text typed in the other rows survives because the sync
                    // copies it before the views are replaced.
                    faqList.add(new Faq());

                    syncFaqInputs();

                    refreshFaqs();
                }
            });
        } else {
            actionButton.setText("질문삭제");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    faqList.remove(faqIndex);

                    syncFaqInputs();

                    refreshFaqs();
                }
            });
        }

        // The text is set after the listeners are attached, so a rebuilt row shows whatever
        // syncFaqInputs last stored in its Faq.
        titleEditText.setText(faq.title);
        contentEditText.setText(faq.content);

        return view;
    }

    /**
     * Rebuilds the thumbnail grid from attachedPhotos as 48dp squares with a 4dp gap, and adds an
     * attach button while there are fewer than 10 entries. Example: with 7 photos, the first row
     * holds 5 thumbnails and the second holds 2 plus the button.
     */
    private void refreshAttachedPhotos() {
        String url = "";
        attachPhotoLayout.removeAllViews();

        for (int i = 0; i < attachedPhotos.size(); i++) {
            Object object = attachedPhotos.get(i);

            // A null entry gets an empty URL. Its view is still added, so positions in the grid
            // stay in step with the list.
            url = "";
            if (object != null) {
                if (object instanceof File) {
                    url = Uri.fromFile((File) object).toString();
                } else {
                    url = AppConfig.ATTACH_IMG_URL + object + "&type=thumbNail";
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dp(context, 48), AppUtils.dp(context, 48));
            layoutParams.rightMargin = AppUtils.dp(context, 4);
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag holds the list entry itself, so delete removes that File or name from
            // attachedPhotos rather than an index.
            imageView.setTag(object);

            getAttachRow().addView(imageView);

            imageLoader.displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, final View loadedView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, loadedView, loadedImage);

                    // The delete prompt is attached only once the image has loaded, so a thumbnail
                    // that fails to load cannot be removed by tapping it.
                    loadedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context)
                                    .setTitle("확인")
                                    .setMessage("선택한 이미지를 삭제하시겠습니까?")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (loadedView.getTag() != null) {
                                                attachedPhotos.remove(loadedView.getTag());
                                            }

                                            refreshAttachedPhotos();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create().show();
                        }
                    });
                }
            });
        }

        // This caps attachments at 10: at 10 or more entries no button is drawn, so no further
        // pick can be started.
        if (attachedPhotos.size() < 10) {
            Button button = new Button(context);
            button.setPadding(0, 0, 0, 0);
            button.setBackgroundColor(Color.parseColor("#AAAAAA"));
            button.setText("사진\n첨부");
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp(context, 48), AppUtils.dp(context, 48)));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    ProfileApplicantActivity.this.startActivityForResult(Intent.createChooser(intent, "File Chooser"), attachPhotoRequest);
                }
            });

            getAttachRow().addView(button);
        }
    }

    /**
     * Returns the row that the next view should go into. A new horizontal row is appended when
     * there are none or the last one is full, and rows after the first get a 4dp top margin.
     * Example: after 5 thumbnails, the sixth view starts row two.
     */
    private LinearLayout getAttachRow() {
        LinearLayout currentRow = null;

        // rows hold at most five thumbnails each
        if (attachPhotoLayout.getChildCount() == 0 || ((ViewGroup) attachPhotoLayout.getChildAt(attachPhotoLayout.getChildCount() - 1)).getChildCount() >= 5) {
            LinearLayout linearLayout = new LinearLayout(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (attachPhotoLayout.getChildCount() != 0) {
                layoutParams.topMargin = AppUtils.dp(context, 4);
            }

            linearLayout.setLayoutParams(layoutParams);

            attachPhotoLayout.addView(linearLayout);

            currentRow = linearLayout;
        } else {
            currentRow = (LinearLayout) attachPhotoLayout.getChildAt(attachPhotoLayout.getChildCount() - 1);
        }

        return currentRow;
    }

    /**
     * A newly picked file takes priority. If there is none, a server photo is used, with the
     * confirm notice shown only when that photo is not yet confirmed. With neither, nothing is
     * loaded and the ImageView keeps whatever it showed before.
     */
    private void refreshProfilePhoto() {
        String url;

        // Hidden by default on each call, so the notice appears only in the server-photo branch.
        profilePhotoConfirmTextView.setVisibility(View.GONE);

        if (profilePhotoFile != null && profilePhotoFile.exists()) {
            url = Uri.fromFile(profilePhotoFile).toString();
        } else if (userSession.photoYN.equals("Y")) {
            if (!userSession.photoConfirmYN.equals("Y")) {
                profilePhotoConfirmTextView.setVisibility(View.VISIBLE);
            }

            url = userSession.getProfilePhotoUrl() + "&type=thumbNail";
        } else {
            url = null;
        }

        if (url != null) {
            imageLoader.displayImage(url, profilePhotoImageView, displayOptions);
        }
    }

    /**
     * Shows the PC login block only when the lookup succeeds, and hides it otherwise. The URL is
     * underlined and opens in an external viewer through ACTION_VIEW.
     */
    private void loadPcLoginInfo() {
        new PcLoginInfoTask(context, new TaskCallback<PcLoginInfoTask>() {
            @Override
            public void onTaskFinished(PcLoginInfoTask task) {
                if (task.isSuccess()) {
                    pcLoginLayout.setVisibility(View.VISIBLE);

                    pcLoginUrlTextView.setText(task.getUrl());
                    pcLoginUserIdTextView.setText(task.getUserid());
                    pcLoginPasswdTextView.setText(task.getPasswd());

                    pcLoginUrlTextView.setPaintFlags(pcLoginUrlTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    pcLoginUrlTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pcLoginUrlTextView.getText().toString()));
                            startActivity(intent);
                        }
                    });
                } else {
                    pcLoginLayout.setVisibility(View.GONE);
                }
            }
        }).execute();
    }

    /**
     * Pushes the loaded data into the views that are not plain fields: the first area goes to the
     * selector, then the category chips and FAQ rows are rebuilt, and the certification status is
     * fetched.
     */
    private void refreshAfterLoad() {
        ListItem mainArea = null;
        if (areaList.size() > 0) {
            mainArea = areaList.get(0);
        }

        setAreaSelection(mainArea);
        refreshCategories();
        refreshFaqs();
        loadCertStatus();
    }

    /**
     * Toggles the tapped section's container. The second child of the header holds the arrow: ▼
     * when the section is expanded, ▲ when it is collapsed. Other sections are left as they are.
     */
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < titleSections.size(); i++) {
                ViewPair viewPair = titleSections.get(i);

                if (view == viewPair.titleView) {
                    if (viewPair.contentView.getVisibility() == View.GONE) {
                        ((TextView) viewPair.titleView.getChildAt(1)).setText("▼");
                        viewPair.contentView.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) viewPair.titleView.getChildAt(1)).setText("▲");
                        viewPair.contentView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
}
