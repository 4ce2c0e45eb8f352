/*
 * Screen for entering new user accounts, one after another. The name field and a toggleable sex
 * view feed buildUser, which makes a level-1 UserAccount. One button adds it and stays for the
 * next entry; the other adds it and reports the ADD_USER action to the host listener. The user
 * repository comes from the host activity at attach time and is dropped on detach, so the add
 * paths depend on the fragment being attached. AddUserNameWatcher shares the sexView and
 * sexManuallySet fields to preset the sex while a name is typed.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.users.UserStoreProvider;
import pl.fenvitix.android.mobistat.R;

public class AddUserFragment extends BaseFragment implements View.OnClickListener {

    public static AddUserFragment newInstance(String name, String isReady) {

        AddUserFragment fragment = new AddUserFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private TextView nameView;

    /**
     * Its selected state encodes the sex: buildUser turns selected into 2 and unselected into 1.
     * Package-private so the name watcher can change it.
     */
    View sexView;

    private UserRepository userManager;

    /**
     * Set once the user taps the sex view; while true, the watcher leaves the selection alone.
     */
    boolean sexManuallySet = false;

    @Override
    public int getTitleRes() {
        return R.string.menu_item_USER_LIST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_add_user, container, false);

        nameView = ((TextView) v.findViewById(R.id.add_user_name));
        nameView.addTextChangedListener(new AddUserNameWatcher(this));

        sexView = v.findViewById(R.id.add_user_sex);
        sexView.setOnClickListener(this);

        v.findViewById(R.id.add_user_end).setOnClickListener(this);
        v.findViewById(R.id.add_user_another).setOnClickListener(this);
        
        // Reset for every new view so that name-based guessing applies again after the view is
        // recreated.
        sexManuallySet = false;
        
        return v;
    }

    /**
     * BaseFragment's onAttach binds the action listener first; the host must also provide the user
     * store, or attach fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            userManager = ((UserStoreProvider) activity).getUserStore();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DVTabletUserManagerGetter");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        userManager = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_user_sex:
                sexManuallySet = true;
                // Toggles the selection and marks it as manual, so later typing no longer changes
                // it.
                v.setSelected(!v.isSelected());
                break;
            case R.id.add_user_end:
                finishAddingUser();
                break;
            case R.id.add_user_another:
                addUserAndContinue();
                break;
            default:
                break;
        }
    }

    /**
     * True when the repository reports no current user.
     */
    private boolean isUserManagerUnset() {
        return userManager.getCurrentUser() == null;
    }

    /**
     * Returns null when the views do not exist yet or the trimmed name is empty. For example, "
     * Ola " yields "Ola", with sex 2 if sexView is selected and 1 otherwise, always at level 1.
     */
    private UserAccount buildUser() {

        UserAccount user = null;

        if (nameView != null && sexView != null) {
            String name = nameView.getText().toString().trim();

            if (!TextUtils.isEmpty(name)) {
                user = new UserAccount(
                        name, 
                        sexView.isSelected() ? 2 : 1);
                user.setLevel(1);
            }
        }
        
        return user;
    }

    private void addUserAndContinue() {

        UserAccount user = buildUser();

        if (user != null) {
            // A false result from addUser is shown as the name-exists message; in both outcomes
            // the field is cleared below for the next entry.
            if (userManager.addUser(user)) {
                Toast.makeText(
                        getActivity(),
                        getString(R.string.tablet_user_added, user.getUsername()),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        getActivity(),
                        getString(R.string.add_user_name_exist, user.getUsername()),
                        Toast.LENGTH_SHORT).show();
            }
            nameView.setText("");
        } else {
            // No usable name: only the error toast is shown, and the typed text stays for
            // correction.
            Toast.makeText(getActivity(), R.string.add_user_name_wrong,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every branch ends by reporting menu_item_ADD_USER with null data when a listener is set; the
     * branches differ only in what is stored first.
     */
    private void finishAddingUser() {

        UserAccount user = buildUser();

        if (user != null) {
            if (userManager.addUser(user)) {

            }
            if (listener != null) {
                listener.onFragmentAction(R.string.menu_item_ADD_USER, null);
            }
        } else {
            // Empty name and no current user: a default user is added through the repository
            // before leaving the screen.
            if (isUserManagerUnset()) {
                userManager.addDefaultUser();
                if (listener != null) {
                    listener.onFragmentAction(
                            R.string.menu_item_ADD_USER,
                            null);
                }
            } else {
                if (listener != null) {
                    listener.onFragmentAction(
                            R.string.menu_item_ADD_USER,
                            null);
                }
            }
        }
    }
}
