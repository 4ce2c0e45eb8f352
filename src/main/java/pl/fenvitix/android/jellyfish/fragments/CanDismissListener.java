package pl.fenvitix.android.jellyfish.fragments;

import de.timroes.android.listview.EnhancedListView;

class CanDismissListener implements EnhancedListView.c {

    final UserListFragment fragment;

    CanDismissListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a(EnhancedListView listView, int position) {
        return true;
    }

}
