/*
 * Lets the user edit push-notification settings and the email and mobile receive flags. initViews
 * loads three push flags from the default SharedPreferences and the two receive flags from the
 * CurrentUser session. It also wires listeners that keep the reject option exclusive with sound
 * and vibration. Confirm calls saveSettings, which writes the push flags locally first and then
 * sends the two receive flags to the server through ReceiveInfoUpdateTask. The screen closes only
 * after that task reports success.
 */
package com.privafen.app.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import app.profile.task.ReceiveInfoUpdateTask;
import app.model.CurrentUser;
import app.task.TaskCallback;

public class SettingActivity extends Activity {
    private final Context context = this;
    /**
     * Shared session singleton; initViews treats both it and its userInfo as possibly null.
     */
    private final CurrentUser session = CurrentUser.getInstance();

    private TextView titleView;

    private CheckBox pushSoundCheckBox;
    private CheckBox pushVibeCheckBox;
    private CheckBox pushRejectCheckBox;
    private CheckBox receiveEmailCheckBox;
    private CheckBox receiveMobileCheckBox;
    private Button confirmButton;

    /**
     * Push flags are committed synchronously before the network call, so they persist even if the
     * server update fails; in that case no toast is shown and the screen stays open.
     */
    private void saveSettings() {
        final SharedPreferences.Editor PE = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        PE.putBoolean("isPushSound", pushSoundCheckBox.isChecked());
        PE.putBoolean("isPushVibe", pushVibeCheckBox.isChecked());
        PE.putBoolean("isPushReject", pushRejectCheckBox.isChecked());
        PE.commit();

        // The server receives Y/N strings rather than booleans; an unchecked box sends N.
        String emailYN = "N";
        String mobileYN = "N";

        if (receiveEmailCheckBox.isChecked()) emailYN = "Y";
        if (receiveMobileCheckBox.isChecked()) mobileYN = "Y";

        ReceiveInfoUpdateTask task = new ReceiveInfoUpdateTask(context, emailYN, mobileYN, new TaskCallback() {
            public void onTaskFinished(ReceiveInfoUpdateTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "설정 정보가 저장되었습니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // The untyped callback entry point casts and forwards to the typed overload above, so
            // the object it receives must be a ReceiveInfoUpdateTask.
            @Override
            public void onTaskFinished(Object o) {
                onTaskFinished((ReceiveInfoUpdateTask) o);
            }
        });

        task.execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_tv);

        pushSoundCheckBox = (CheckBox) findViewById(R.id.push_sound_cb);
        pushVibeCheckBox = (CheckBox) findViewById(R.id.push_vibe_cb);
        pushRejectCheckBox = (CheckBox) findViewById(R.id.push_reject_cb);
        receiveEmailCheckBox = (CheckBox) findViewById(R.id.receive_email_cb);
        receiveMobileCheckBox = (CheckBox) findViewById(R.id.receive_mobile_cb);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Each stored value is applied before that box's own listener is attached, and the reject
        // box's listener is attached last, so loading saved preferences never triggers the
        // cross-unchecking below. Defaults are sound on, vibration on and reject off.
        pushSoundCheckBox.setChecked(pref.getBoolean("isPushSound", true));
        pushSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a check event acts: checking sound clears reject. Clearing reject fires its
                // listener with false, which does nothing, so the listeners cannot loop.
                if (isChecked) pushRejectCheckBox.setChecked(!isChecked);
            }
        });

        pushVibeCheckBox.setChecked(pref.getBoolean("isPushVibe", true));
        pushVibeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) pushRejectCheckBox.setChecked(!isChecked);
            }
        });

        pushRejectCheckBox.setChecked(pref.getBoolean("isPushReject", false));
        pushRejectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking reject clears both sound and vibration; those unchecks reach their own
                // listeners with false and stop there. Unchecking reject leaves sound and
                // vibration off.
                if (isChecked) {
                    pushSoundCheckBox.setChecked(!isChecked);
                    pushVibeCheckBox.setChecked(!isChecked);
                }
            }
        });

        // Checked unless the session records exactly "N"; a missing session, userInfo or flag
        // counts as opted in.
        receiveEmailCheckBox.setChecked(!(session != null && session.userInfo != null && session.userInfo.emailYN != null && session.userInfo.emailYN.equals("N")));
        receiveMobileCheckBox.setChecked(!(session != null && session.userInfo != null && session.userInfo.mobileYN != null && session.userInfo.mobileYN.equals("N")));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initViews();
    }
}
