/*
 * Click handler for the ok button of the editable dialog. It reports onItemAction to the
 * fragment's host with code 999929292 and the text view, then dismisses the dialog.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class EditableOkListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    final Dialog dialog;

    EditableOkListener(AlertDialogFragment fragment, TextView messageView, Dialog dialog) {
        this.fragment = fragment;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // The host is called before dismiss, so it runs while the dialog is still showing.
        fragment.listener.onItemAction(999929292, messageView);
        dialog.dismiss();
    }
}
