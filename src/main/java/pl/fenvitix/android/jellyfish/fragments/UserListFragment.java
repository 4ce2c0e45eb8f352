/*
 * Shows the accounts from the activity's user store in a swipe-to-dismiss list and lets the user
 * toggle, rename, add and delete them. onAttach takes the UserRepository from the activity and
 * onStart builds a UserAdapter that reads from it; onStop and onDetach drop them again. The helper
 * listeners work through the package-level userManager and adapter fields. Renaming runs through
 * dialog 999929292, whose result comes back via onItemAction.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.timroes.android.listview.EnhancedListView;

import java.util.List;

import pl.fenvitix.android.jellyfish.activities.MainTabletActivity;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.users.UserStoreProvider;
import pl.fenvitix.android.mobistat.R;

public class UserListFragment extends BaseFragment {

    /**
     * Payloads sent with menu_item_USER_LIST by AddUserClickListener and ChangeUserClickListener,
     * so the listener can tell the two actions apart.
     */
    public static final Object ADD_ACTION = 1;
    static final Object CHANGE_ACTION = 2;

    private EnhancedListView listView;

    public static UserListFragment newInstance() {
        UserListFragment fragment = new UserListFragment();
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
        View v = inflater.inflate(R.layout.fragment_user_list, container, false);
        v.findViewById(R.id.change_button).setOnClickListener(new ChangeUserClickListener(this));
        v.findViewById(R.id.add_button).setOnClickListener(new AddUserClickListener(this));
        listView = (EnhancedListView) v.findViewById(R.id.list);
        // Every row may be swiped; the refusal rules are in DeleteUserListener.
        listView.setShouldSwipeCallback(new CanDismissListener(this));
        listView.setDismissCallback(new DeleteUserListener(this));
        listView.enableSwipeToDismiss();
        return v;
    }

    public UserListFragment() {
    }


    @Override
    public void onItemAction(int id, View view) {
        // The dialog view's tag holds the old name and its text holds the new name. The current
        // user is refreshed only when the rename succeeds.
        if (id == 999929292) {
            String oldName = (String) view.getTag();
            String newName = ((TextView) view).getText().toString();
            if (adapter.renameUser(oldName, newName)) {
                refreshCurrentUser(newName);
            }
        } else {
            super.onItemAction(id, view);
        }
        // The keyboard is hidden after every item action, whether it was handled here or by the
        // superclass.
        if (activity != null && activity instanceof MainTabletActivity) {
            ((MainTabletActivity) activity).hideKeyboard(view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement UserStoreProvider; any other activity causes a
            // ClassCastException during attach.
            userManager = ((UserStoreProvider) activity).getUserStore();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DVTabletUserManagerGetter");
        }
    }

    @Override
    public void onItemClicked(int id, View view) {
        if (id == 999929292) { //editing name
            if (activity != null && activity instanceof MainTabletActivity) {
                ((MainTabletActivity) activity).hideKeyboard(view);
            }
        } else {
            super.onItemClicked(id, view);
        }
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private void refreshCurrentUser(String newName) {
        UserAccount account = userManager.getCurrentUser();
        // Pushes the account to MainTabletActivity only when the given name is the current user's,
        // for example after renaming or toggling that user.
        if (account.getUsername().equals(newName)) {
            ((MainTabletActivity) activity).setCurrentUser(account);
        }
    }

    @Override
    public void onItemLongClicked(int id, View view) {
        // Long clicks on the rename dialog are handled the same way as plain clicks: the keyboard
        // is hidden.
        if (id == 999929292) { //editing name
            if (activity != null && activity instanceof MainTabletActivity) {
                ((MainTabletActivity) activity).hideKeyboard(view);
            }
        } else {
            super.onItemLongClicked(id, view);
        }
    }

    /**
     * Shared with DeleteUserListener and the adapter. It is null after onDetach.
     */
    UserRepository userManager;

    @Override
    public void onDetach() {
        super.onDetach();
        userManager = null;
    }

    /**
     * Read by DeleteUserListener. It exists only between onStart and onStop.
     */
    UserAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds a new adapter that reads the users again. Its field initializers need
        // userManager and getActivity() to be non-null at this point.
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the adapter cleared, refreshList does nothing until the next onStart.
        adapter = null;
        if (listView != null) {
            listView.setAdapter(null);
        }
    }

    class UserAdapter extends BaseAdapter implements View.OnClickListener {

        public void refresh() {
            // Replaces the cached list with a fresh read from the repository, then redraws the
            // rows.
            users = userManager.listUsers();
            notifyDataSetChanged();
        }

        public boolean removeUser(int pos) {
            // The row is taken out of the local list first and then out of the repository. The
            // repository's answer decides whether DeleteUserListener shows its toast.
            UserAccount account = users.remove(pos);
            boolean result = userManager.removeUser(account);
            notifyDataSetChanged();
            return result;
        }

        public boolean renameUser(String oldName, String newName) {
            // An unchanged name returns true without touching the repository. For example,
            // "Ann"→"Ann" gives true, while "Ann"→"Bob" gives true only if the repository renames
            // the user, after which the list is reloaded.
            if (!newName.equals(oldName)) {
                if (userManager.renameUser(oldName, newName)) {
                    refresh();
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Filled when the adapter is constructed; refresh replaces it.
         */
        private List<UserAccount> users = userManager.listUsers();
        private final LayoutInflater inflater = getActivity().getLayoutInflater();

        public UserAdapter() {
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id shifts when an earlier row is removed.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so the child views are looked up
            // only once per row view.
            if (v == null) {
                v = inflater.inflate(R.layout.user_list_item, null);
            }
            ViewHolder h = (ViewHolder) v.getTag();
            if (h == null) {
                h = new ViewHolder();
                h.nameText = (TextView) v.findViewById(R.id.text);
                h.avatar = (ImageView) v.findViewById(R.id.image);
                h.starView = v.findViewById(R.id.star);
                v.setTag(h);
            }
            UserAccount m = users.get(position);

            h.nameText.setText(m.getUsername());
            // The icon depends on isReady. The avatar's tag carries the username, which onClick
            // uses to toggle that user.
            h.avatar.setImageResource(m.isReady() ? R.drawable.ico_user_m_xxhdpi : R.drawable.ico_user_f_xxhdpi);
            h.avatar.setTag(m.getUsername());
            h.avatar.setOnClickListener(this);
            // The default user is marked by a visible star and a selected name text.
            h.starView.setVisibility(m.isDefault() ? View.VISIBLE : View.GONE);
            h.nameText.setSelected(m.isDefault());
            h.nameText.setOnClickListener(this);

            return v;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image: {
                    // Toggles the user named in the avatar tag. The current user is refreshed even
                    // when the toggle returns false.
                    String userName = (String) v.getTag();
                    if (userManager.toggleUser(userName)) {
                        refresh();
                    }
                    refreshCurrentUser(userName);
                    break;
                }
                case R.id.text: {
                    // Opens the rename dialog with the current name as its message; the new name
                    // comes back through onItemAction.
                    Bundle b = new Bundle();
                    b.putString("message", ((TextView) v).getText().toString());
                    showDialog(999929292, b);
                    break;
                }
            }
        }


    }

    /**
     * Caches a row's child views; an instance is stored as the row view's tag.
     */
    private static class ViewHolder {
        private TextView nameText;
        private ImageView avatar;
        private View starView;
    }

}
