/*
 * Wraps an existing Dialog in a platform DialogFragment so the fragment manager shows it.
 * newInstance stores the dialog and an optional cancel listener, onCreateDialog hands the dialog
 * back, and onCancel forwards cancellation to that listener.
 */
package app.playservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Fragment that shows a given dialog, or an empty fallback dialog when none is set.
 */
public class ErrorDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallbackDialog;

    public static ErrorDialogFragment newInstance(Dialog dialog) {
        return newInstance(dialog, null);
    }

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        // A null dialog throws at once, and clearing its cancel and dismiss listeners leaves the
        // fragment in charge of those callbacks.
        Dialog dialog2 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog2;
        if (onCancelListener != null) {
            errorDialogFragment.cancelListener = onCancelListener;
        }
        return errorDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog lives only in a field, so a fragment recreated through the no-arg constructor
        // finds it null.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            return dialog;
        }
        // With nothing to show, the fragment stops acting as a dialog and returns a blank
        // AlertDialog, built once from the activity and reused. A null activity makes checkNotNull
        // throw.
        setShowsDialog(false);
        if (this.fallbackDialog == null) {
            this.fallbackDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
        }
        return this.fallbackDialog;
    }

    @Override // android.app.DialogFragment
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
