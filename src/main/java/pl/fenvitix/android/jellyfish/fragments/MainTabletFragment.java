/*
 * A plain support fragment that shows one title line. newInstance stores its argument under
 * "title", and onCreateView copies it into the title TextView.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.fenvitix.android.mobistat.R;

public class MainTabletFragment extends android.support.v4.app.Fragment {


    public static MainTabletFragment newInstance(String url) {
        MainTabletFragment f = new MainTabletFragment();
        Bundle args = new Bundle();
        args.putString("title", url);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tablet,container, false);
        Bundle args = getArguments();
        // Without arguments, for example when the fragment is created by its default constructor,
        // the layout keeps its own title text.
        if(args != null) {
            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(args.getString("title"));
        }

        return view;
    }
}
