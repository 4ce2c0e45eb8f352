/*
 * Applies the delete rules when a user row is swiped away. Level-0 accounts and the current user
 * are refused with a toast; any other user is removed through the fragment's adapter.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.widget.Toast;

import de.timroes.android.listview.EnhancedListView;

import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.mobistat.R;

class DeleteUserListener implements EnhancedListView.OnDismissCallback {

    final UserListFragment fragment;

    DeleteUserListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
        // The checks run in this order, so a current user who also has level 0 gets the
        // default-user message.
        if(((UserAccount)listView.getAdapter().getItem(position)).getLevel() == 0) {
            Toast.makeText(listView.getContext(), R.string.tablet_user_default_can_not_deleted, Toast.LENGTH_SHORT).show();
        } else if(fragment.userManager.isCurrentUser(((UserAccount)listView.getAdapter().getItem(position)))) {
            Toast.makeText(listView.getContext(), R.string.tablet_user_can_not_deleted, Toast.LENGTH_SHORT).show();
        } else if(fragment.adapter.removeUser(position)) {
            Toast.makeText(listView.getContext(), R.string.tablet_user_deleted, Toast.LENGTH_SHORT).show();
        }
        // No Undoable is returned, so the list offers no undo for the deletion.
        return null;
    }

}
