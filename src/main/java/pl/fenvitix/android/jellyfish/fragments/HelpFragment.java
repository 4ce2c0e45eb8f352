/*
 * Displays the static help layout under the help menu title, with no state or listeners of its
 * own.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.fenvitix.android.mobistat.R;

public class HelpFragment extends BaseFragment {

    public static HelpFragment newInstance(String url, String title) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HelpFragment() {
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_item_HELP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is returned unchanged; nothing in the view is filled from arguments.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

}
