/*
 * Click handler for the tablet error dialog's ok button. It reports onItemAction with code
 * 999929288, the same code the phone error dialog uses, and the message view, then dismisses the
 * dialog.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class ErrorTabletOkListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    final Dialog dialog;

    ErrorTabletOkListener(AlertDialogFragment fragment, TextView messageView, Dialog dialog) {
        this.fragment = fragment;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onItemAction(999929288, messageView);
        dialog.dismiss();
    }
}
