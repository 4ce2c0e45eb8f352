package pl.fenvitix.android.jellyfish.ui;

import android.view.View;

/**
 * Receives the button presses and cancels of AlertDialogFragment.
 */
public interface OnViewActionListener {

    void onItemAction(int id, View view);

    void onItemClicked(int id, View view);

    void onItemLongClicked(int id, View view);

    void onItemMoved(int fromPos, int toPos);
}
