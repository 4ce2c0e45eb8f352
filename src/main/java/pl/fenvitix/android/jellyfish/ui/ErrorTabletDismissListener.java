/*
 * Cancel handler for the tablet error dialog. It reports onItemLongClicked with the message view,
 * using the same code, 999929288, as the phone error dialog's listeners.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.content.DialogInterface;
import android.widget.TextView;

class ErrorTabletDismissListener implements DialogInterface.OnCancelListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    ErrorTabletDismissListener(AlertDialogFragment fragment, TextView messageView) {
        this.fragment = fragment;
        this.messageView = messageView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.listener.onItemLongClicked(999929288, messageView);
    }
}
