/*
 * Cancel handler for the editable dialog. It reports onItemLongClicked to the fragment's host with
 * code 999929292 and the text view. It dismisses nothing itself, because a cancelled dialog is
 * already closing.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class EditableDismissListener implements DialogInterface.OnCancelListener {
    final AlertDialogFragment fragment;

    final TextView messageView;

    EditableDismissListener(AlertDialogFragment fragment, TextView messageView) {
        this.fragment = fragment;
        this.messageView = messageView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.listener.onItemLongClicked(999929292, messageView);
    }
}
