/*
 * Allows every row of the user list to be swiped. Whether a swiped user is actually deleted is
 * decided in DeleteUserListener.
 */
package pl.fenvitix.android.jellyfish.fragments;

import de.timroes.android.listview.EnhancedListView;

class CanDismissListener implements EnhancedListView.OnShouldSwipeCallback {

    final UserListFragment fragment;

    CanDismissListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShouldSwipe(EnhancedListView listView, int position) {
        return true;
    }

}
