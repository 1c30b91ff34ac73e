/*
 * Handles the write dialog's positive button: rejects blank text, or else starts
 * RecommendWriteTask and closes the dialog, reading all its inputs from the
 * WriteDialogShowListener that created it.
 */
package app.dialog;

import android.view.View;
import android.widget.Toast;

import app.recommend.task.RecommendWriteTask;

class SubmitClickListener implements View.OnClickListener {

    final WriteDialogShowListener owner;

    SubmitClickListener(WriteDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        String content = owner.editText.getText().toString().trim();
        // Whitespace-only input counts as empty; the dialog stays open and focus returns to the
        // field.
        if (content.length() == 0) {
            Toast.makeText(owner.context, "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            owner.editText.requestFocus();
            return;
        }
        new RecommendWriteTask(owner.context, owner.user.userid, "", content, owner.callback).execute();
        owner.dialog.dismiss();
    }
}
