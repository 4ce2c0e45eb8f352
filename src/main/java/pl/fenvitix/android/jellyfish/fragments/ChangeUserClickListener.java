/*
 * Reports the change-user action to the fragment's listener when the change button is pressed.
 * Without a listener the click is ignored.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.view.View;

import pl.fenvitix.android.mobistat.R;

class ChangeUserClickListener implements View.OnClickListener {

    final UserListFragment fragment;

    ChangeUserClickListener(UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onFragmentAction(R.string.menu_item_USER_LIST, UserListFragment.CHANGE_ACTION);
        }
    }
}
