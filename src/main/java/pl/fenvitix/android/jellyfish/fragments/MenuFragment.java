/*
 * Side menu whose labels and ids come from one array resource, chosen by whether the SIM card is
 * ready. onStart rebuilds the position-to-id list and the adapter together, and onStop drops the
 * adapter, so itemIds entry i always belongs to list position i. A tap turns its position into
 * that item's resource id for the host's OnMenuItemSelectedListener, and selectItem looks up the
 * reverse to check a row from outside.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.fenvitix.android.mobistat.R;

public class MenuFragment extends ListFragment {

    private ListView listView;

    private ArrayAdapter<String> listAdapter;

    private OnMenuItemSelectedListener listener;

    /**
     * Resource id for each list position; empty until the first onStart, so selectItem finds
     * nothing before then.
     */
    private List<Integer> itemIds = new ArrayList<Integer>();

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int menuId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Builds on ListFragment's default view, which holds the list under android.R.id.list.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundResource(R.drawable.line);
        listView = (ListView) v.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setPadding(0,
                (int) getResources().getDimension(R.dimen.menu_padding_top), 0, 0);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Plain cast: a host without the interface fails here with a ClassCastException.
        listener = (OnMenuItemSelectedListener) activity;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (listener != null) {
            // Reports the item's resource id, not its position. The row is then checked directly,
            // which requires the row layout to implement Checkable.
            listener.onMenuItemSelected(itemIds.get(position));
        }
        ((Checkable) v).setChecked(true);
    }

    public void setListEnabled(boolean enable) {
        if (listView != null) {
            listView.setEnabled(enable);
        }
    }

    public void selectItem(int id) {
        int pos = 0;
        // The int is boxed, so indexOf searches by value. An unknown id gives -1 and nothing
        // changes; an id at index 2 checks row 2.
        if ((pos = itemIds.indexOf(id)) >= 0) {
            if (listView != null) {
                listView.setItemChecked(pos, true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {

        super.onStart();
        // Runs only when the view exists, and rebuilds from scratch so that a SIM state change
        // between starts takes effect.
        if (listView != null) {
            
            itemIds = new ArrayList<Integer>();
            
            // the menu without a ready SIM card uses a different item set
            final int arrayRes = isSimReady(getActivity()) ? R.array.menu_fragment_items : R.array.menu_fragment_items2;
            
            String[] items = getResources().getStringArray(
                    arrayRes);
            
            // The same array read as a TypedArray gives each entry's resource id, or 0 for entries
            // that are not resource references. It is recycled right after use, as TypedArray
            // requires.
            TypedArray ids = getResources().obtainTypedArray(arrayRes);
            for (int i = 0; i < items.length; i++) {
                itemIds.add(ids.getResourceId(i, 0));
            }
            ids.recycle();

            listAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.fragment_menu_item_tablet, items);
            setListAdapter(listAdapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is rebuilt on the next onStart, so it is released here.
        listAdapter = null;
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    /**
     * A null activity gives false. Otherwise only SIM_STATE_READY counts, so absent, locked or
     * unknown SIM states all mean not ready.
     */
    public static boolean isSimReady(Activity context) {

        if (context == null) {
            return false;
        }
        
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
    }
}
