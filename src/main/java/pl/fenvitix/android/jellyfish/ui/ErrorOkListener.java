/*
 * Click handler for the phone error dialog's ok button. It reports onItemAction with code
 * 999929288 and the message view, whose tag holds the argument bundle, to the fragment's host.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class ErrorOkListener implements View.OnClickListener {

    final AlertDialogFragment fragment;

    final TextView messageView;

    final Dialog dialog;

    ErrorOkListener(AlertDialogFragment fragment, TextView messageView, Dialog dialog) {
        this.fragment = fragment;
        this.messageView = messageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onItemAction(999929288, messageView);

        // Dismissal comes after the host call, so the host still sees the dialog as shown.
        dialog.dismiss();
    }
}
