/*
 * Click handler for the cancel button of the editable dialog. It reports onItemClicked to the
 * fragment's host with code 999929292 and the text view, whose tag keeps the original message,
 * then dismisses the dialog.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class EditableCancelListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    final Dialog dialog;

    EditableCancelListener(AlertDialogFragment fragment, TextView messageView, Dialog dialog) {
        this.fragment = fragment;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        fragment.listener.onItemClicked(999929292, messageView);
        dialog.dismiss();
    }
}
