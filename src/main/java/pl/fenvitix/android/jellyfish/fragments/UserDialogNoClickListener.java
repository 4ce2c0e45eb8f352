/*
 * Forwards a press of the no button to the dialog as sendAnswer(false).
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.view.View;

class UserDialogNoClickListener implements View.OnClickListener {
    final UserDialogFragment dialog;

    UserDialogNoClickListener(UserDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.sendAnswer(false);
    }
}
