/*
 * Forwards a press of the yes button to the dialog as sendAnswer(true).
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.view.View;

class UserDialogYesClickListener implements View.OnClickListener {
    final UserDialogFragment dialog;

    UserDialogYesClickListener(UserDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.sendAnswer(true);
    }
}
