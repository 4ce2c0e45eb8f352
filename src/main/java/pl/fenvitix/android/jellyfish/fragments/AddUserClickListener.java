/*
 * Reports the add-user action to the fragment's listener when the add button is pressed, and does
 * nothing if no listener is set.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.view.View;

import pl.fenvitix.android.mobistat.R;

class AddUserClickListener implements View.OnClickListener {

    final UserListFragment fragment;

    AddUserClickListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onFragmentAction(R.string.menu_item_USER_LIST, UserListFragment.ADD_ACTION);
        }
    }
}
