/*
 * Shows a spinner with a message taken from the fragment arguments. It stays up until the caller
 * dismisses it.
 */
package com.galdelix.s3photo.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog with a message. It cannot be cancelled; callers dismiss it.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        // Back presses and outside taps are ignored, so only the caller can close it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(MESSAGE));
        // An indeterminate dialog spins and shows no percentage.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
