/*
 * Wires up the reply dialog once it is shown. It holds the dialog, its text field, the context,
 * the pending reply and the callback, and the submit listener reads all of them back through its
 * reference to this object.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import app.talk2.Reply;

import app.task.TaskCallback;

class ReplyWriteShowListener implements DialogInterface.OnShowListener {
	final AlertDialog dialog;
	final EditText editText;
	final Context context;
	final Reply reply;
	final TaskCallback callback;
	
	ReplyWriteShowListener(AlertDialog dialog, EditText editText, 
			Context context, Reply reply, TaskCallback callback) {
		this.dialog = dialog;
		this.editText = editText;
		this.context = context;
		this.reply = reply;
		this.callback = callback;
	}
	
	@Override
	public void onShow(final DialogInterface dialogInterface) {
	    // Setting the button's own click listener replaces AlertDialog's handler, which would
	    // dismiss on every click, so blank input can keep the dialog open.
	    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    b.setOnClickListener(new ReplySubmitListener(this));
	    
	    TalkDialogs.setEditTextScrollable(editText);
	}
}
