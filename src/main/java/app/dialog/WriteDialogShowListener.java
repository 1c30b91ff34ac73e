/*
 * Runs once the write dialog is shown and its buttons exist: it replaces the positive button's
 * click handler with a SubmitClickListener that reads this object's fields, and makes the edit
 * text scroll while focused. The fields are package-visible so that SubmitClickListener can read
 * them.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.model.User;
import app.task.TaskCallback;

class WriteDialogShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final EditText editText;
    final Context context;
    final User user;
    final TaskCallback callback;


    WriteDialogShowListener(AlertDialog dialog,
                            EditText editText,
                            Context context,
                            User user,
                            TaskCallback callback)
    {
        this.dialog = dialog;
        this.editText = editText;
        this.context = context;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialog2) {
        // Uses the stored dialog rather than dialog2; getButton returns null before the dialog is
        // shown.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new SubmitClickListener(this));
        DialogHelper.setEditTextScrollable(editText);
    }
}
