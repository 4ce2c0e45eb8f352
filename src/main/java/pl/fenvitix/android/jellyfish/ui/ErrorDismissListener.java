/*
 * Cancel handler for the phone error dialog. It reports onItemLongClicked to the fragment's host
 * with code 999929288 and the message view carrying the argument bundle as its tag.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class ErrorDismissListener implements DialogInterface.OnCancelListener {
    final AlertDialogFragment fragment;

    final TextView messageView;

    ErrorDismissListener(AlertDialogFragment fragment, TextView messageView) {
        this.fragment = fragment;
        this.messageView = messageView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.listener.onItemLongClicked(999929288, messageView);
    }
}
