/*
 * Builds an alert that shows a message and one button, both passed in through the fragment
 * arguments. Pressing the button finishes the hosting activity. Because the dialog cannot be
 * cancelled, that button is the only way to close it.
 */
package com.galdelix.s3photo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A message with one button that finishes the activity. It cannot be cancelled.
 */
public class NotificationDialogFragment extends DialogFragment {
    /**
     * These are the argument bundle keys. They are read back in onCreateDialog, so the texts
     * survive when the framework re-creates the fragment.
     */
    private static final String MESSAGE = "message";
    private static final String BUTTON_TEXT = "buttonText";

    public static NotificationDialogFragment newInstance(String message, String buttonText) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(BUTTON_TEXT, buttonText);
        fragment.setArguments(args);
        // Back presses and taps outside the dialog do not dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(getArguments().getString(BUTTON_TEXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This closes the whole hosting activity, not only the dialog.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
