/*
 * Asks a yes/no question about users. Its two buttons call sendAnswer through
 * UserDialogYesClickListener and UserDialogNoClickListener, which forward the boolean to the host
 * listener under menu_item_USER_DIALOG.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.fenvitix.android.mobistat.R;

public class UserDialogFragment extends BaseFragment {

    public static UserDialogFragment newInstance() {
        UserDialogFragment fragment = new UserDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_item_USER_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_dialog, container, false);
        v.findViewById(R.id.user_dialog_no_button).setOnClickListener(new UserDialogNoClickListener(this));
        v.findViewById(R.id.user_dialog_yes_button).setOnClickListener(new UserDialogYesClickListener(this));
        return v;
    }


    public void sendAnswer(boolean b) {
        // Without a listener the answer is dropped.
        if (listener != null)
            listener.onFragmentAction(R.string.menu_item_USER_DIALOG, b);

    }
}
