/*
 * Validates and submits the reply dialog's text. Blank input shows a toast and refocuses the
 * field. Otherwise the trimmed text goes into the shared reply, a write task starts and the dialog
 * closes.
 */
package app.dialog2;

import android.view.View;
import android.widget.Toast;

import app.talk3.ReplyWriteTask;

class ReplySubmitListener implements View.OnClickListener {
	final ReplyWriteShowListener listener;
	
	ReplySubmitListener(ReplyWriteShowListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view) {
    	String content = listener.editText.getText().toString().trim();
    	if (content.length() == 0) {
			Toast.makeText(listener.context, "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
			listener.editText.requestFocus();
		}
		else {
			listener.reply.content = content;
			new ReplyWriteTask(listener.context, listener.reply, listener.callback).execute();
			// Dismissing only in this branch keeps the dialog open so blank input can be
			// corrected.
			listener.dialog.dismiss();
		}
	}
}
