/*
 * Runs a mobile phone identity check in two stages. The user fills in name, sex, birth date,
 * carrier and phone number. sendAuthNumber validates the form and runs MobileAuthSendTask. On
 * success it stores the returned index, locks the identity inputs and enables the code field.
 * Typing a 6-character code runs MobileAuthTask through requestCertification, and its success sets
 * certified. The confirm button closes the screen only once certified is true. Each birth spinner
 * keeps a placeholder at position 0, and the day list is rebuilt whenever the year or month
 * changes.
 */
package com.privafen.app.certification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import app.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

import app.certification.MobileAuthSendTask;
import app.certification.MobileAuthTask;

import app.task.TaskCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class MobileCertificationActivity extends Activity {

    /**
     * Kept so the anonymous listeners and callbacks below can pass the activity as a Context
     * without qualifying this.
     */
    private final Context context = this;

    /**
     * -1 means no code has been sent yet. It is set only by a successful MobileAuthSendTask and
     * then passed to MobileAuthTask with the typed code, so a later successful send replaces it.
     */
    private int authNumberIdx = -1;
    /**
     * Set only by a successful MobileAuthTask. requestCertification checks it to avoid re-running
     * after success, and checkAuthNumber checks it to decide whether to finish.
     */
    private boolean certified = false;

    private ArrayAdapter yearAdapter;
    private ArrayAdapter monthAdapter;
    private ArrayAdapter dayAdapter;

    private TextView titleView;
    private EditText nameEdit;
    private RadioGroup sexGroup;
    private Spinner birthYearSpinner;
    private Spinner birthMonthSpinner;
    private Spinner birthDaySpinner;
    private RadioGroup mobileCompanyGroup;
    private EditText mobileEdit;
    private Button authNumberSendButton;
    private EditText authNumberEdit;
    private TextView authNumberText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_certification);

        initViews();
    }


    /**
     * Confirm handler, which does no network work itself. It finishes only when a code was sent,
     * the field is non-blank and certified is already true. Otherwise it shows a toast for
     * whichever of those three conditions fails first.
     */
    private void checkAuthNumber() {
        if (authNumberIdx == -1) {
            Toast.makeText(context, "인증번호를 발송해주세요.", Toast.LENGTH_SHORT).show();
        } else {
            if (authNumberEdit.getText().toString().trim().length() == 0) {
                Toast.makeText(context, "인증번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            } else if (certified) {
                finish();
            } else {
                Toast.makeText(context, "인증번호를 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.title_tv);
        nameEdit = (EditText) this.findViewById(R.id.name_et);
        sexGroup = (RadioGroup) this.findViewById(R.id.sex_rg);
        birthYearSpinner = (Spinner) this.findViewById(R.id.birth_year_sp);
        birthMonthSpinner = (Spinner) this.findViewById(R.id.birth_month_sp);
        birthDaySpinner = (Spinner) this.findViewById(R.id.birth_day_sp);
        mobileCompanyGroup = (RadioGroup) this.findViewById(R.id.mobile_company_rg);
        mobileEdit = (EditText) this.findViewById(R.id.mobile_et);
        authNumberSendButton = (Button) this.findViewById(R.id.auth_number_send_btn);
        authNumberEdit = (EditText) this.findViewById(R.id.auth_number_et);
        authNumberText = (TextView) this.findViewById(R.id.auth_number_tv);
        confirmButton = (Button) this.findViewById(R.id.confirm_btn);

        // Tapping the title closes the screen whether or not certification happened.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 출생년도
        yearAdapter = new ArrayAdapter(context, R.layout.item_spinner);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthYearSpinner.setAdapter(yearAdapter);
        birthYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
                // A new year can change February between 28 and 29 days, so the day list is
                // rebuilt.
                updateDayOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the year list after the adapter is attached. The adapter has to exist before any
        // update method touches it.
        updateYearOptions();

        // 출생월
        monthAdapter = new ArrayAdapter(context, R.layout.item_spinner);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthMonthSpinner.setAdapter(monthAdapter);
        birthMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
                // A new month changes the day count, for example 30 for month 4 and 31 for month
                // 5.
                updateDayOptions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        updateMonthOptions();

        // 출생일
        dayAdapter = new ArrayAdapter(context, R.layout.item_spinner);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthDaySpinner.setAdapter(dayAdapter);
        birthDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Builds the first day list. With both year and month still on their placeholders, this
        // gives 31 days.
        updateDayOptions();

        // 휴대폰 번호
        String mobile = AppUtils.getMobile(context);
        // Pre-fills the phone field only when AppUtils returns a non-empty number.
        // StringUtils.isEmpty treats null as empty, so a null result is skipped too.
        if (!StringUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
        }

        // 인증번호 발송 버튼
        authNumberSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuthNumber();
            }
        });

        // 인증번호 확인
        authNumberEdit.setEnabled(false);
        authNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so verification starts as soon as the field holds exactly 6
                // characters and a code has been sent. requestCertification's own guard stops
                // repeats after success.
                if (authNumberIdx != -1 && s.length() == 6) {
                    requestCertification();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAuthNumber();
            }
        });
    }

    // 본인인증
    private void requestCertification() {
        // Returns early if no code was sent, the field is blank or certification already
        // succeeded. This keeps one successful verification from being sent again on later edits.
        if (authNumberIdx == -1 || authNumberEdit.getText().toString().trim().length() == 0 || certified) {
            return;
        }

        String name = nameEdit.getText().toString().trim();

        // "N" is sent only if no sex button is checked. sendAuthNumber rejects that case before
        // any index can be set.
        String sex = "N";

        if (sexGroup.getCheckedRadioButtonId() == R.id.sex_m_rb) {
            sex = "M";
        } else if (sexGroup.getCheckedRadioButtonId() == R.id.sex_f_rb) {
            sex = "F";
        }

        // Strips the non-digit suffix from the label, so "12월" becomes 12. This relies on each
        // spinner being past its placeholder, which sendAuthNumber checks before locking them.
        int birthYear = Integer.valueOf(((String) birthYearSpinner.getSelectedItem()).replaceAll("\\D+", ""));
        int birthMonth = Integer.valueOf(((String) birthMonthSpinner.getSelectedItem()).replaceAll("\\D+", ""));
        int birthDay = Integer.valueOf(((String) birthDaySpinner.getSelectedItem()).replaceAll("\\D+", ""));

        // Each carrier radio id maps to the code sent to the server. An unchecked group would send
        // an empty string.
        String mobileCompany = "";

        if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_skt_rb) {
            mobileCompany = "SKT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_kt_rb) {
            mobileCompany = "KT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_lgt_rb) {
            mobileCompany = "LGT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_etc_rb) {
            mobileCompany = "ETC";
        }

        String mobile = mobileEdit.getText().toString().trim();

        String authNumber = authNumberEdit.getText().toString().trim();

        // Runs asynchronously and reports back through the callback. The form values, index and
        // code are read once here, so edits made while it runs are not included.
        new MobileAuthTask(context, name, sex, birthYear, birthMonth, birthDay, mobileCompany, mobile, authNumberIdx, authNumber, new TaskCallback<MobileAuthTask>() {
            @Override
            public void onTaskFinished(MobileAuthTask mobileAuthTask) {
                // Any code but success shows the task's own message under the code field.
                if (mobileAuthTask.getResultCode() == MobileAuthTask.RESULT_CODE_SUCCESS) {
                    certified = true;
                    Toast.makeText(context, "인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    authNumberText.setText("인증이 완료되었습니다.");
                } else {
                    authNumberText.setText(mobileAuthTask.getResultMsg());
                }
            }
        }).execute();

    }

    // 인증번호 발송
    private void sendAuthNumber() {
        // Checks run in form order and stop at the first failure, focusing that field so the user
        // sees which input is missing.
        if (nameEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "실명을 입력해주세요.", Toast.LENGTH_SHORT).show();
            nameEdit.requestFocus();
            return;
        }

        if (sexGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(context, "성별을 선택해주세요.", Toast.LENGTH_SHORT).show();
            sexGroup.requestFocus();
            return;
        }

        // Position 0 is the placeholder label, so it counts as no choice.
        if (birthYearSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "태어난 해를 선택해주세요.", Toast.LENGTH_SHORT).show();
            birthYearSpinner.requestFocus();
            return;
        }

        if (birthMonthSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "태어난 월을 선택해주세요.", Toast.LENGTH_SHORT).show();
            birthMonthSpinner.requestFocus();
            return;
        }

        if (birthDaySpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(context, "태어난 일을 선택해주세요.", Toast.LENGTH_SHORT).show();
            birthDaySpinner.requestFocus();
            return;
        }

        if (mobileCompanyGroup.getCheckedRadioButtonId() == -1) {
            Toast.makeText(context, "통신사를 선택해주세요.", Toast.LENGTH_SHORT).show();
            mobileCompanyGroup.requestFocus();
            return;
        }

        if (mobileEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "휴대폰 번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            mobileEdit.requestFocus();
            return;
        }

        // Repeats the carrier mapping used in requestCertification. The two must stay in step so
        // both tasks get the same code.
        String mobileCompany = "";

        if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_skt_rb) {
            mobileCompany = "SKT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_kt_rb) {
            mobileCompany = "KT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_lgt_rb) {
            mobileCompany = "LGT";
        } else if (mobileCompanyGroup.getCheckedRadioButtonId() == R.id.mobile_company_etc_rb) {
            mobileCompany = "ETC";
        }

        String mobile = mobileEdit.getText().toString().trim();

        // On failure the callback does nothing, so the form stays editable and authNumberIdx keeps
        // its previous value.
        new MobileAuthSendTask(context, mobileCompany, mobile, new TaskCallback<MobileAuthSendTask>() {
            @Override
            public void onTaskFinished(MobileAuthSendTask mobileAuthSendTask) {
                if (mobileAuthSendTask.isSuccess()) {
                    // Locks the identity fields after the send, so the values later read by
                    // requestCertification match those used when the code was sent.
                    authNumberIdx = mobileAuthSendTask.getAuthNumberIdx();
                    nameEdit.setEnabled(false);
                    birthYearSpinner.setEnabled(false);
                    birthMonthSpinner.setEnabled(false);
                    birthDaySpinner.setEnabled(false);
                    mobileEdit.setEnabled(false);
                    authNumberEdit.setEnabled(true);
                    authNumberEdit.requestFocus();

                    // Disabling a RadioGroup does not disable its buttons, so each child is
                    // disabled one by one.
                    for (int i = 0; i < sexGroup.getChildCount(); i++) {
                        sexGroup.getChildAt(i).setEnabled(false);
                    }

                    for (int i = 0; i < mobileCompanyGroup.getChildCount(); i++) {
                        mobileCompanyGroup.getChildAt(i).setEnabled(false);
                    }

                    Toast.makeText(context, "인증번호가 발송되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Works out the day count from the selected year and month, then replaces the day spinner's
     * items. If either is still on its placeholder, it falls back to 31 days so any day can be
     * picked.
     */
    private void updateDayOptions() {
        int days = 0;
        if (birthYearSpinner.getSelectedItemPosition() > 0 && birthMonthSpinner.getSelectedItemPosition() > 0) {
            int year = Integer.valueOf(((String) birthYearSpinner.getSelectedItem()).replaceAll("\\D+", ""));
            int month = (int) Integer.valueOf(((String) birthMonthSpinner.getSelectedItem()).replaceAll("\\D+", ""));
            if (month == 2) {
                // February depends on AppUtils.isLeapYear and gets 29 days in a leap year,
                // otherwise 28.
                days = AppUtils.isLeapYear(year) ? 29 : 28;
            } else {
                // Picks out the 30-day months 4, 6, 9 and 11. Month 6 is below 7 and even, giving
                // 30. Month 8 matches neither test, giving 31.
                if (month < 7 && month % 2 == 0 || month > 8 && month % 2 == 1) {
                    days = 30;
                } else {
                    days = 31;
                }
            }
        } else {
            days = 31;
        }

        ArrayList list = new ArrayList();
        // The placeholder goes first so position 0 always means no selection, which the listeners
        // and sendAuthNumber depend on.
        list.add("일");
        for (int i = 1; i <= days; i++)
            list.add(i + "일");

        // Clears the adapter before adding, so the items are replaced rather than appended.
        dayAdapter.clear();
        dayAdapter.addAll(list);
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the placeholder plus months 1 to 12. This list never changes after setup.
     */
    private void updateMonthOptions() {
        ArrayList list = new ArrayList();
        list.add("월");
        for (int i = 1; i <= 12; i++)
            list.add(i + "월");

        monthAdapter.clear();
        monthAdapter.addAll(list);
        monthAdapter.notifyDataSetChanged();
    }

    private void updateYearOptions() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        ArrayList list = new ArrayList();
        list.add("생년");
        // Offers 48 years. If the current year is Y, the entries run from Y-17 down to Y-64,
        // newest first, after the placeholder.
        for (int i = 1; i < 49; i++) {
            list.add((year - i - 16) + "년");
        }

        yearAdapter.clear();
        yearAdapter.addAll(list);
        yearAdapter.notifyDataSetChanged();
    }
}
