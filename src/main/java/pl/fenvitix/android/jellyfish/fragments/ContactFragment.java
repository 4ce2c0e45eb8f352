/*
 * Static contact screen: it inflates a fixed layout and supplies its menu title to BaseFragment.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.fenvitix.android.mobistat.R;

public class ContactFragment extends BaseFragment {

    public static ContactFragment newInstance() {

        ContactFragment fragment = new ContactFragment();

        // No arguments are used; the bundle is empty.
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getTitleRes() {
        // BaseFragment passes this title resource to an OnScreenShownListener host.
        return R.string.menu_item_CONTACT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
}
