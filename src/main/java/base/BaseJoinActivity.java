package base;

import android.app.Activity;

/**
 * Base of the sign-up and write forms. The code given to setResultCode is what the caller's
 * onActivityResult receives when the form finishes (RESULT_CANCELED until then).
 */
public class BaseJoinActivity extends Activity {

    private int resultCode = RESULT_CANCELED;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResult(this.resultCode);
    }
}
