/*
 * Takes an address typed by the user and sends it to AddressSearchTask, triggered from the search
 * button or from the keyboard. When the task returns coordinates, the screen finishes with them. A
 * searching flag and the disabled button keep only one lookup in flight. The callback clears them
 * before looking at the outcome, so after a failed lookup the form is ready for another try. The
 * returned "address" is the trimmed query, not any text from the server.
 */
package com.privafen.app.common.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;

import app.address.AddressSearchTask;
import app.task.TaskCallback;

/**
 * Looks up the address typed by the user (AddressSearchTask) and returns it to the caller:
 * RESULT_OK with "address" (the text as typed), "latitude" and "longitude" (double). Closing the
 * screen without a match returns RESULT_CANCELED.
 */
public class AddressSearchActivity extends Activity {

    private final Context context = this;

    private EditText searchEdit;
    private Button searchButton;
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_search);

        TextView titleView = (TextView) findViewById(R.id.title_tv);
        TextView noticeView = (TextView) findViewById(R.id.notice_tv);
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (Button) findViewById(R.id.search_btn);

        titleView.setText("주소 검색");
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noticeView.setText("도로명 주소나 지번 주소를 입력한 뒤 검색 버튼을 눌러주세요.\n예) 서울특별시 중구 세종대로 110");
        searchEdit.setHint("주소를 입력해주세요.");
        searchButton.setText("검색");

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search or done action, or a hardware Enter key-down. A key-up
                // Enter falls through to false, so one key press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    // Returning true consumes the action so the editor does not also run its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // One request at a time; the button stays disabled until the reply arrives.
        if (searching) {
            return;
        }

        // Trimmed so input of only spaces counts as empty.
        final String query = searchEdit.getText().toString().trim();
        if (query.length() == 0) {
            Toast.makeText(context, "검색할 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();
        // Set before the task starts, so a second tap or Enter during the request hits the guard
        // at the top.
        setSearching(true);

        new AddressSearchTask(context, query, new TaskCallback<AddressSearchTask>() {
            @Override
            public void onTaskFinished(AddressSearchTask task) {
                // Cleared first, even when the activity is finishing or the lookup failed.
                setSearching(false);
                if (isFinishing() || !task.isSuccess()) {
                    // The task has already shown its own error toast.
                    return;
                }

                // The task reports -1 for a coordinate the server did not send.
                if (task.getLatitude() == -1 && task.getLongitude() == -1) {
                    Toast.makeText(context, "입력하신 주소의 위치를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the case where both coordinates are -1 is treated as not found; a reply
                // where just one is -1 still reaches here and is returned as is.
                Intent result = new Intent();
                result.putExtra("address", query);
                result.putExtra("latitude", task.getLatitude());
                result.putExtra("longitude", task.getLongitude());
                setResult(RESULT_OK, result);
                finish();
            }
        }).execute();
    }

    private void setSearching(boolean searching) {
        // The flag and the button state are always changed together here.
        this.searching = searching;
        searchButton.setEnabled(!searching);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the manager
        // exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }
}
