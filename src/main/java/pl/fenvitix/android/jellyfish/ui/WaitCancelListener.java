/*
 * Cancel handler for the wait dialog. It calls the host's onItemMoved with code 999929291 and a
 * second argument that is always 0.
 */
package pl.fenvitix.android.jellyfish.ui;

import android.content.DialogInterface;

class WaitCancelListener implements DialogInterface.OnCancelListener {

    final AlertDialogFragment owner;

    WaitCancelListener(AlertDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.listener.onItemMoved(999929291, 0);
    }
}
