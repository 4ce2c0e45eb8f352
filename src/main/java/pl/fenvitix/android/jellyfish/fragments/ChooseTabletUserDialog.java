/*
 * Full-screen dialog for picking an account from the repository and, optionally, a remember
 * interval of ten minutes, one hour or two hours. onCreateView builds one row per account from
 * listUsers, with a default account preselected; tapping a row moves the selection. The remember
 * toggle and the interval views keep at most one interval selected. On accept, the interval is
 * saved as a code from 0 to 3 in shared preferences, its length in milliseconds goes to the
 * application, and the chosen account goes to the host's OnUserSelectedListener. Cancelling
 * reports null instead.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import pl.fenvitix.android.jellyfish.JellyfishApplication;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.users.UserStoreProvider;
import pl.fenvitix.android.mobistat.R;

public class ChooseTabletUserDialog extends DialogFragment implements View.OnClickListener {

    public interface OnUserSelectedListener {
        /**
         * Receives the chosen account, or null when the dialog is cancelled or no account was ever
         * selected.
         */
        void addUser(UserAccount user);
    }

    private OnUserSelectedListener listener;

    private View intervalTenMinView;

    private View intervalOneHourView;

    private View intervalTwoHourView;

    /**
     * Container of the interval views, dimmed to half alpha while remembering is off.
     */
    private View rememberList;

    /**
     * Remember toggle; selected means that an interval applies.
     */
    private View rememberSelector;

    private LinearLayout container;

    private List<UserAccount> users;

    /**
     * Starts as a default account, if there is one, then follows taps; passed unchanged on accept.
     */
    private UserAccount selectedUser;

    /**
     * Holds the icon view of each row rather than the row, so deselection resets only the icons.
     */
    private List<View> userViews;

    private UserRepository userManager;

    public static ChooseTabletUserDialog newInstance() {
        ChooseTabletUserDialog messageDialog = new ChooseTabletUserDialog();
        Bundle args = new Bundle();
        messageDialog.setArguments(args);
        return messageDialog;
    }
    
    /**
     * Saved codes: 0 none, 1 ten minutes, 2 one hour, 3 two hours. 0 is also returned when nothing
     * was ever saved. The preferences file is named after this class's simple name.
     */
    private int getLastSelected() {
    	return getActivity().getSharedPreferences(ChooseTabletUserDialog.class.getSimpleName(), Context.MODE_PRIVATE).getInt("lastSelected", 0);
    }
    
    /**
     * apply writes asynchronously and needs API level 9, hence the annotation.
     */
    @TargetApi(9)
	private void setLastSelected(int selected) {
    	getActivity().getSharedPreferences(ChooseTabletUserDialog.class.getSimpleName(), Context.MODE_PRIVATE).edit().putInt("lastSelected", selected).apply();
    }

    /**
     * Always clears all three intervals. forget=true turns the toggle off and dims the list to 0.5
     * alpha; false turns it on at full alpha. Callers select an interval afterwards when one is
     * needed.
     */
    private void updateRememberState(boolean forget) {
        
        intervalTenMinView.setSelected(false);
        intervalOneHourView.setSelected(false);
        intervalTwoHourView.setSelected(false);
        
        if (forget) {
            
            rememberSelector.setSelected(false);
            ViewHelper.setAlpha(rememberList, 0.5f);
            
        } else {
            
            rememberSelector.setSelected(true);
            ViewHelper.setAlpha(rememberList, 1.0f);
        }
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_choose_tablet_user_dialog,
                container, false);

        this.container = (LinearLayout) v
                .findViewById(R.id.container_layout);

        // each interval view carries its duration in milliseconds as tag
        intervalTenMinView = v
                .findViewById(R.id.interval_10min);
        // 600,000 ms.
        intervalTenMinView.setTag(10 * 60 * 1000);
        intervalTenMinView.setOnClickListener(this);

        intervalOneHourView = v
                .findViewById(R.id.interval_1h);
        // 3,600,000 ms.
        intervalOneHourView.setTag(60 * 60 * 1000);
        intervalOneHourView.setOnClickListener(this);

        intervalTwoHourView = v
                .findViewById(R.id.interval_2h);
        // 7,200,000 ms, still within int range, since accept casts the tag back to Integer.
        intervalTwoHourView.setTag(2 * 60 * 60 * 1000);
        intervalTwoHourView.setOnClickListener(this);

        v.findViewById(R.id.accept)
                .setOnClickListener(this);

        rememberList = v.findViewById(R.id.remember_list);
        
        rememberSelector = v.findViewById(R.id.remember_list_selector);
        rememberSelector.setOnClickListener(this);

        // Needs userManager, which onAttach sets before the view is created.
        users = userManager.listUsers();
        userViews = new ArrayList<View>();
        
        for (final UserAccount user : users) {
            View userView = inflater.inflate(R.layout.choose_user_hlist_item, this.container,
                    false);
            ((TextView) userView.findViewById(R.id.text))
                    .setText(user.getUsername());
            ImageView image = (ImageView) userView
                    .findViewById(R.id.image);
            userViews.add(image);
            // The icon depends on isReady.
            image.setImageResource(user.isReady() ? R.drawable.ico_user_m_xxhdpi
                    : R.drawable.ico_user_f_xxhdpi);
            // The row carries its account so that the default click branch can read it back.
            userView.setTag(user);
            if (user.isDefault()) {
                selectedUser = user;
            }
            image.setSelected(user.isDefault());
            userView.setOnClickListener(this);
            this.container.addView(userView);
        }
        
        // Restores the last choice. For example, with code 2 saved, updateRememberState(false)
        // turns the toggle on and clears all intervals, then the switch selects the one-hour view.
        // With code 0, the list stays dimmed and no interval is selected.
        int lastSelected = getLastSelected();
        
        if (lastSelected == 0) {
        	updateRememberState(true);
        } else {
        	updateRememberState(false);
        }
        
        switch(lastSelected) {
        case 1: 
            intervalTenMinView.setSelected(true);
            break;
        case 2: 
            intervalOneHourView.setSelected(true);
            break;
        case 3: 
            intervalTwoHourView.setSelected(true);
            break;
        }
        
        return v;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Both host interfaces are required; a missing one aborts attach with a ClassCastException
        // naming the activity.
        try {
            listener = (OnUserSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            userManager = ((UserStoreProvider) activity).getUserStore();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DVTabletUserManagerGetter");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, styled with the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // creating the fullscreen dialog
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window fills the screen in both directions.
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The host learns of the cancel through a null account.
        listener.addUser(null);
    }

    @Override
    public void onClick(View v) {
        UserAccount user = null;
        switch (v.getId()) {

            case R.id.remember_list_selector:
                // Passing the current state flips it: a selected toggle turns remembering off, and
                // an unselected one turns it on.
                updateRememberState(v.isSelected());
                
                // After turning on, the toggle is selected, so ten minutes becomes the default
                // interval.
                if (v.isSelected()) {
                	intervalTenMinView.setSelected(true);
                }
                break;
            case R.id.interval_10min:
            case R.id.interval_1h:
            case R.id.interval_2h:
            	// Clears the other intervals and turns remembering on, then selects the tapped
            	// view, so exactly one interval is active.
            	updateRememberState(false);
                v.setSelected(true);
                break;
            case R.id.accept:
                int rememberMillis = 0;
                int lastSelected = 0;

                // The first selected view wins. If none is selected, 0 ms and code 0 are stored,
                // meaning no remembering. One hour selected gives 3,600,000 ms and code 2.
                if (intervalTenMinView.isSelected()) {
                    rememberMillis = (Integer) intervalTenMinView.getTag();
                    lastSelected = 1;
                } else if (intervalOneHourView.isSelected()) {
                    rememberMillis = (Integer) intervalOneHourView.getTag();
                    lastSelected = 2;
                } else if (intervalTwoHourView.isSelected()) {
                    rememberMillis = (Integer) intervalTwoHourView.getTag();
                    lastSelected = 3;
                }
                
                setLastSelected(lastSelected);

                ((JellyfishApplication) getActivity().getApplication()).setRememberInterval(rememberMillis);

                // May be null if no account was default and no row was tapped.
                listener.addUser(selectedUser);

                dismiss();
                break;

            default:
                // Any other click comes from a user row, whose tag is its UserAccount; every icon
                // is cleared and only the tapped row's icon is selected.
                for(View w : userViews) {
                    w.setSelected(false);
                }
                user = (UserAccount) v.getTag();
                v.findViewById(R.id.image).setSelected(true);
                selectedUser = user;
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the click listeners from every row and empties userViews; onCreateView rebuilds
        // both for the next view.
        LinearLayout container = this.container;
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            child.setOnClickListener(null);
        }
        userViews.clear();
        super.onDestroyView();
    }
}
