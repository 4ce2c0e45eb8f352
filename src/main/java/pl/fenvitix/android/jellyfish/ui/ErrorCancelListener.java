/*
 * Click handler for the error dialog's cancel button. It reports onItemClicked with code 999929288
 * and the message view, whose tag holds the dialog's argument bundle, then dismisses the dialog.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class ErrorCancelListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    final Dialog dialog;

    ErrorCancelListener(AlertDialogFragment fragment, TextView messageView, Dialog dialog) {
        this.fragment = fragment;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onItemClicked(999929288, messageView);
        dialog.dismiss();
    }
}
