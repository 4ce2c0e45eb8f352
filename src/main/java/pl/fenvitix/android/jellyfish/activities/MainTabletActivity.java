package pl.fenvitix.android.jellyfish.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pl.fenvitix.android.jellyfish.JellyfishApplication;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.fragments.AddUserFragment;
import pl.fenvitix.android.jellyfish.fragments.BaseFragment;
import pl.fenvitix.android.jellyfish.fragments.ChooseTabletUserDialog;
import pl.fenvitix.android.jellyfish.fragments.ContactFragment;
import pl.fenvitix.android.jellyfish.fragments.GsmSettingsFragment;
import pl.fenvitix.android.jellyfish.fragments.HelpFragment;
import pl.fenvitix.android.jellyfish.fragments.LoginFragment;
import pl.fenvitix.android.jellyfish.fragments.MainTabletFragment;
import pl.fenvitix.android.jellyfish.fragments.MenuFragment;
import pl.fenvitix.android.jellyfish.fragments.OnScreenShownListener;
import pl.fenvitix.android.jellyfish.fragments.UserDialogFragment;
import pl.fenvitix.android.jellyfish.fragments.UserListFragment;
import pl.fenvitix.android.jellyfish.fragments.WiFiGsmSettingsFragment;
import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.jellyfish.users.UserStoreProvider;
import pl.fenvitix.android.jellyfish.services.AppStateService;
import pl.fenvitix.android.jellyfish.services.JellyfishProxyService;
import pl.fenvitix.android.jellyfish.ui.AlertDialogFragment;
import pl.fenvitix.android.jellyfish.ui.OnViewActionListener;
import pl.fenvitix.android.mobistat.R;

/**
 * Tablet host that swaps one content fragment per menu item into the container. Each fragment is
 * tagged with the decimal string of its menu item id. Fragment callbacks drive the login,
 * user-setup and settings flow.
 */
public class MainTabletActivity extends android.support.v7.app.AppCompatActivity implements FragmentManager.OnBackStackChangedListener, UserStoreProvider, MenuFragment.OnMenuItemSelectedListener, BaseFragment.OnFragmentActionListener, ChooseTabletUserDialog.OnUserSelectedListener, OnScreenShownListener, OnViewActionListener {
    private UserRepository userStore;
    private SharedPreferences authPrefs;
    // when set, the activity finishes as soon as a user has been chosen
    private boolean runDialog = true;
    private MenuFragment menuFragment;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Set in onCreate and consumed once in onPostResume, so the proxy notice is shown only after
     * the activity has resumed, never during creation.
     */
    private boolean pendingProxyNotice;
    /**
     * Set by the first back press on the last back-stack entry; MainTabletFlagReset is posted 2000
     * ms later.
     */
    boolean backPressedOnce = false;

    /**
     * Puts the login fragment into the container under tag "login" and hides the menu pane.
     */
    private void showLogin() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, LoginFragment.newInstance(), "login");
        transaction.commit();
        findViewById(R.id.menu_container).setVisibility(View.GONE);
    }

    /**
     * Shows the item first, then the menu pane. Callers pass false for
     * listEnabled while the user is in a setup step such as the first user dialog or add-user
     * screen.
     */
    private void showMenuItem(int i, boolean listEnabled) {
        onMenuItemSelected(i);
        findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
        this.menuFragment.setListEnabled(listEnabled);
    }

    /**
     * A null account shows the default name and the first icon; for an account, isReady() alone
     * picks between the two icons. Either view may be missing from the layout, so each is checked.
     */
    private void updateUserHeader(UserAccount userAccount) {
        TextView textView = (TextView) findViewById(R.id.action_bar_user_name);
        ImageView imageView = (ImageView) findViewById(R.id.action_bar_user_avatar);
        if (userAccount != null) {
            if (textView != null) {
                textView.setText(userAccount.getUsername());
            }
            if (imageView != null) {
                imageView.setImageResource(userAccount.isReady() ? R.drawable.ico_user_m_xxhdpi : R.drawable.ico_user_f_xxhdpi);
                return;
            }
            return;
        }
        if (textView != null) {
            textView.setText(R.string.default_username);
        }
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ico_user_m_xxhdpi);
        }
    }

    /**
     * Stored in its own preferences file so it outlasts the activity. Once true,
     * isSwitchingEnabled() is false and the WiFi, GSM, contact progression in onFragmentAction
     * stops. apply() needs API 9.
     */
    @TargetApi(9)
    private void setSwitchingDisabled(boolean z) {
        getSharedPreferences("maintabletactivity.settings", MODE_PRIVATE).edit().putBoolean("disableSwitching", z).apply();
    }

    /**
     * Shows an AlertDialogFragment under tag "proxydialog", handling any earlier one first. The
     * type is written into the caller's bundle, so that bundle is changed in place.
     */
    void showProxyDialog(int i, Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment previous = fragmentManager.findFragmentByTag("proxydialog");
        if (previous != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(previous);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }
        AlertDialogFragment dialog = new AlertDialogFragment();
        bundle.putInt("dialogtype", i);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "proxydialog");
    }

    @Override
    public void addUser(UserAccount user) {
        if (user != null) {
            this.userStore.setCurrentUser(user);
            updateUserHeader(user);
            // the user list fragment is tagged with its menu item id
            UserListFragment userListFragment = (UserListFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(R.string.menu_item_USER_LIST));
            if (userListFragment != null) {
                userListFragment.refreshList();
            }
        }
        // Cleared before finish() so later calls on this instance do not finish again.
        if (this.runDialog) {
            this.runDialog = false;
            finish();
        }
    }

    @Override
    public void onBackStackChanged() {
        logBackStack();
    }

    /**
     * Logs the back-stack count and every entry name at warn level on each change.
     */
    private void logBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        AppLog.warn("bs", "count " + count);
        for (int i = 0; i < count; i++) {
            AppLog.warn("bs", "entry " + getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
    }

    /**
     * Falls back to the focused view when none is given; with nothing focused, the keyboard is
     * left as is.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view == null) {
            view = getCurrentFocus();
        }
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one entry left, back must be pressed twice within the 2000 ms window to
        // exit.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (this.backPressedOnce) {
                finish();
            } else {
                Toast.makeText(this, R.string.double_click_to_exit, Toast.LENGTH_SHORT).show();
                this.backPressedOnce = true;
                new Handler().postDelayed(new MainTabletFlagReset(this), 2000);
            }
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    @Override
    public void onScreenShown(int titleRes) {
        if (this.menuFragment != null) {
            this.menuFragment.selectItem(titleRes);
        }
    }

    @Override
    public void onFragmentAction(int i, Object obj) {
        if (i == R.string.menu_item_USER_LIST) {
            if (UserListFragment.ADD_ACTION.equals(obj)) {
                onMenuItemSelected(R.string.menu_item_ADD_USER);
            } else {
                showChooseUserDialog();
            }
        }
        if (i == R.string.menu_WiFi_SETTINGS) {
            if (isSwitchingEnabled()) {
                if (MenuFragment.isSimReady(this)) {
                    showMenuItem(R.string.menu_item_GSM_SETTINGS, true);
                } else {
                    showMenuItem(R.string.menu_item_CONTACT, true);
                    setSwitchingDisabled(true);
                }
            }
        } else if (i == R.string.menu_item_GSM_SETTINGS) {
            if (isSwitchingEnabled()) {
                showMenuItem(R.string.menu_item_CONTACT, true);
                setSwitchingDisabled(true);
            }
        } else if (i == R.string.menu_item_LOGIN) {
            startService(new Intent(this, AppStateService.class));
            startService(new Intent(this, JellyfishProxyService.class));
            // Both services start on login. With a current user it goes to the user list,
            // otherwise to the user dialog with the menu list locked.
            if (this.userStore.getCurrentUser() != null) {
                startService(new Intent(this, JellyfishProxyService.class));
                showMenuItem(R.string.menu_item_USER_LIST, true);
            } else {
                showMenuItem(R.string.menu_item_USER_DIALOG, false);
            }
        } else if (i == R.string.menu_item_USER_DIALOG) {
            hideKeyboard(null);
            // Boolean.TRUE clears the whole back stack and opens the user list; any other value
            // opens add-user.
            // Either way a default user is created first if none exists, so the header always has
            // an account.
            if (Boolean.TRUE.equals(obj)) {
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (this.userStore.getCurrentUser() == null) {
                    this.userStore.addDefaultUser();
                }
                updateUserHeader(this.userStore.getCurrentUser());
                showMenuItem(R.string.menu_item_USER_LIST, true);
                return;
            }
            if (this.userStore.getCurrentUser() == null) {
                this.userStore.addDefaultUser();
            }
            updateUserHeader(this.userStore.getCurrentUser());
            showMenuItem(R.string.menu_item_ADD_USER, false);
        } else if (i == R.string.menu_item_ADD_USER) {
            hideKeyboard(null);
            // Clearing the stack first means back from the user list cannot return to the add-user
            // screen.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showMenuItem(R.string.menu_item_USER_LIST, true);
            updateUserHeader(this.userStore.getCurrentUser());
        }
    }

    private OnViewActionListener contentListener() {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.container);
        return content instanceof OnViewActionListener ? (OnViewActionListener) content : null;
    }

    @Override
    public void onItemAction(int i, View view) {
        if (contentListener() != null) {
            contentListener().onItemAction(i, view);
        }
    }

    @Override
    public void onItemClicked(int i, View view) {
        if (contentListener() != null) {
            contentListener().onItemClicked(i, view);
        }
    }

    @Override
    public void onItemLongClicked(int i, View view) {
        if (contentListener() != null) {
            contentListener().onItemLongClicked(i, view);
        }
    }

    @Override
    public void onItemMoved(int i, int i2) {
        if (contentListener() != null) {
            contentListener().onItemMoved(i, i2);
        }
    }

    public void setCurrentUser(UserAccount user) {
        this.userStore.setCurrentUser(user);
        updateUserHeader(user);
    }

    @Override
    public UserRepository getUserStore() {
        if (this.userStore == null) {
            this.userStore = ((JellyfishApplication) getApplication()).getUserRepository();
        }
        return this.userStore;
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = itemId + "";
        if (!fragmentManager.popBackStackImmediate(tag, 0)) {
            Fragment existing = fragmentManager.findFragmentByTag(tag);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (existing != null) {
                transaction.replace(R.id.container, existing, tag);
            } else {
                switch (itemId) {
                    case R.string.menu_item_ADD_USER:
                        Fragment addUserFragment = AddUserFragment.newInstance("", "");
                        transaction.replace(R.id.container, addUserFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_item_USER_DIALOG:
                        Fragment userDialogFragment = UserDialogFragment.newInstance();
                        transaction.replace(R.id.container, userDialogFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_item_USER_LIST:
                        Fragment userListFragment = UserListFragment.newInstance();
                        transaction.replace(R.id.container, userListFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_item_GSM_SETTINGS:
                        Fragment gsmSettingsFragment = GsmSettingsFragment.newInstance();
                        transaction.replace(R.id.container, gsmSettingsFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_WiFi_SETTINGS:
                        Fragment wifiSettingsFragment = WiFiGsmSettingsFragment.newInstance();
                        transaction.replace(R.id.container, wifiSettingsFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_item_HELP:
                        Fragment helpFragment = HelpFragment.newInstance("", "");
                        transaction.replace(R.id.container, helpFragment, tag);
                        transaction.addToBackStack(tag);
                        break;
                    case R.string.menu_item_CONTACT:
                        Fragment contactFragment = ContactFragment.newInstance();
                        transaction.replace(R.id.container, contactFragment, tag);
                        transaction.addToBackStack(tag);
                        // Opening contact from anywhere also stops the automatic settings
                        // progression.
                        setSwitchingDisabled(true);
                        break;
                    default:
                        // An unknown id gets a placeholder labelled with two spaces and the id,
                        // e.g. id 5 gives "  5".
                        Fragment placeholderFragment = MainTabletFragment.newInstance("  " + itemId);
                        transaction.replace(R.id.container, placeholderFragment, tag);
                        break;
                }
            }
            if (!transaction.isEmpty()) {
                transaction.commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_tablet);
        setContentView(R.layout.activity_main_tablet);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        getUserStore();
        this.menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_container);
        this.authPrefs = getSharedPreferences("AUTH", MODE_PRIVATE);
        // An unverified account with a stored proxy port suppresses the chooser and queues the
        // proxy notice for onPostResume. In that case no preference listener is registered;
        // otherwise MainTabletPreferenceListener watches "AUTH" until onDestroy.
        if (!this.authPrefs.getBoolean("VERIFIED", false) && this.authPrefs.contains("proxyport")) {
            this.runDialog = false;
            this.pendingProxyNotice = true;
        } else {
            this.prefsListener = new MainTabletPreferenceListener(this);
            this.authPrefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        }
        // The chooser runs only when the intent carries "rundialog" and no proxy notice is
        // pending, and then no content screen is added. On recreation (non-null state) nothing is
        // added, so restored fragments are not doubled. A stored "CODE" leads to the main screen,
        // its absence to login.
        if (this.runDialog && getIntent().getBooleanExtra("rundialog", false)) {
            this.runDialog = true;
            showChooseUserDialog();
        } else {
            this.runDialog = false;
            if (savedInstanceState == null) {
                if (this.authPrefs.contains("CODE")) {
                    showMainScreen();
                } else {
                    showLogin();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is null when onCreate skipped registration, hence the check.
        if (this.authPrefs != null && this.prefsListener != null) {
            this.authPrefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            this.prefsListener = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("rundialog", false)) {
            this.runDialog = true;
            showChooseUserDialog();
        } else if (getSharedPreferences("AUTH", MODE_PRIVATE).contains("CODE")) {
            showMainScreen();
        } else {
            showLogin();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshed on every resume so the header matches the store's current user.
        updateUserHeader(getUserStore().getCurrentUser());
        if (this.pendingProxyNotice) {
            this.pendingProxyNotice = false;
            showProxyPortNotice();
        }
    }

    /**
     * Enabled until setSwitchingDisabled(true) has been written.
     */
    private boolean isSwitchingEnabled() {
        return !getSharedPreferences("maintabletactivity.settings", MODE_PRIVATE).getBoolean("disableSwitching", false);
    }

    private void showMainScreen() {
        // The proxy service starts here only when a user exists; without one, the menu is locked
        // on the user dialog.
        if (this.userStore.getCurrentUser() != null) {
            startService(new Intent(this, JellyfishProxyService.class));
            showMenuItem(R.string.menu_item_USER_LIST, true);
        } else {
            showMenuItem(R.string.menu_item_USER_DIALOG, false);
        }
    }

    /**
     * Any earlier "chooseuser" dialog is handled before a new one is shown under the same tag.
     */
    private void showChooseUserDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment previous = fragmentManager.findFragmentByTag("chooseuser");
        if (previous != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(previous);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }
        ChooseTabletUserDialog.newInstance().show(fragmentManager, "chooseuser");
    }

    final void showProxyPortNotice() {
        // The 8080 default is only a fallback for getInt, since the key was just checked.
        if (this.authPrefs.contains("proxyport")) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.proxy_noti_notdefault_port, this.authPrefs.getInt("proxyport", 8080)));
            bundle.putString("btn_ok", getString(R.string.ok_button));
            showProxyDialog(999929289, bundle);
        }
    }
}
