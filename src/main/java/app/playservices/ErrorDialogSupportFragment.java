/*
 * Same contract as ErrorDialogFragment, but for the androidx DialogFragment. newInstance stores a
 * non-null dialog and an optional cancel listener, onCreateDialog returns the dialog, and onCancel
 * forwards to the listener.
 */
package app.playservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ErrorDialogSupportFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallbackDialog;

    public static ErrorDialogSupportFragment newInstance(Dialog dialog) {

        return newInstance(dialog, null);
    }

    public static ErrorDialogSupportFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {

        ErrorDialogSupportFragment fragment = new ErrorDialogSupportFragment();
        Dialog localDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners set by whoever built the dialog are removed before the fragment takes it over.
        localDialog.setOnCancelListener(null);
        localDialog.setOnDismissListener(null);
        fragment.dialog = localDialog;
        if (cancelListener != null) {

            fragment.cancelListener = cancelListener;
        }

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        if (cancelListener != null) {

            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is null when the fragment was rebuilt without newInstance, for example when
        // restored by the system, since the dialog is not saved in the state bundle.
        if (dialog == null) {

            setShowsDialog(false);
            if (fallbackDialog == null) {
                // The blank fallback is built once from the fragment's context, which must be
                // non-null, and reused on later calls.
                fallbackDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getContext())).create();
            }

            return fallbackDialog;
        }

        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {

        super.show(fragmentManager, tag);
    }
}
