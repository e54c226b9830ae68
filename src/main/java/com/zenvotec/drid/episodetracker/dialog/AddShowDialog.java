/*
 * Shows an alert dialog whose only content is a text field for a show's name. The add button
 * starts a ShowAddingTask with the typed text, and cancel only closes the dialog.
 */
package com.zenvotec.drid.episodetracker.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.task.ShowAddingTask;

/**
 * Asks for a show's name and adds the show.
 */
public class AddShowDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is final so the click listener can read it. The text is read when the button
        // is pressed, not when the dialog is built, so the task gets exactly what was typed at
        // that moment.
        final EditText showName = new EditText(getActivity());
        showName.setHint(R.string.show_name);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_show)
                .setView(showName)
                .setPositiveButton(R.string.add_show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ShowAddingTask(getActivity()).execute(showName.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
