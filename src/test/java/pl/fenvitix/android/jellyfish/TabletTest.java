/*
 * Drives the tablet screens in Robolectric on an xlarge landscape configuration. Each test seeds
 * the application's user repository and preferences, then start() lets Splash choose the next
 * activity and launches MainTabletActivity with the intent Splash built. Helpers find the fragment
 * in R.id.container, click views and run the main looper so queued fragment transactions, toasts
 * and dialogs settle before assertions. touch() and swipe() dispatch down, move and up events to
 * the list so its row taps and horizontal swipes run through real touch handling.
 */
package pl.fenvitix.android.jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.fenvitix.android.jellyfish.activities.MainTabletActivity;
import pl.fenvitix.android.jellyfish.activities.Splash;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.fragments.AddUserFragment;
import pl.fenvitix.android.jellyfish.fragments.ContactFragment;
import pl.fenvitix.android.jellyfish.fragments.GsmSettingsFragment;
import pl.fenvitix.android.jellyfish.fragments.HelpFragment;
import pl.fenvitix.android.jellyfish.fragments.UserDialogFragment;
import pl.fenvitix.android.jellyfish.fragments.UserListFragment;
import pl.fenvitix.android.jellyfish.fragments.WiFiGsmSettingsFragment;
import pl.fenvitix.android.mobistat.R;

/** The tablet screens, reached from Splash on a tablet-size screen after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge")
public class TabletTest {
    /**
     * The application instance Robolectric creates for the test; the repository comes from it, so
     * test setup and the activities act on the same user data.
     */
    private final JellyfishApplication app = (JellyfishApplication) RuntimeEnvironment.getApplication();
    private final UserRepository repo = app.getUserRepository();

    /** Login leaves CODE; Splash then starts the tablet screen (or AppStateService with rundialog). */
    private MainTabletActivity start(boolean runDialog) {
        // Grants all five permissions before Splash is created, so they are already held when
        // Splash runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // Stores a code under CODE in the AUTH preferences (mode 0 is MODE_PRIVATE); the assertion
        // below requires that Splash then starts MainTabletActivity.
        app.getSharedPreferences("AUTH", 0).edit().putString("CODE", "QUJDMTIzOkFCQzEyMw==").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabletActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is added to the intent Splash built, so the tablet activity receives Splash's
        // extras plus rundialog.
        return Robolectric.buildActivity(MainTabletActivity.class, intent.putExtra("rundialog", runDialog)).setup().get();
    }

    private static void idle() {
        // Runs the tasks now due on the main looper, such as committed fragment transactions and
        // work posted by click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so clicking a view that
        // does nothing fails the test.
        assertTrue(view.performClick());
        idle();
    }

    private static Fragment content(MainTabletActivity a) {
        // Null when nothing has been placed in the container, as with rundialog true.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View view(MainTabletActivity a, int id) {
        return content(a).getView().findViewById(id);
    }

    private static String header(MainTabletActivity a) {
        return ((TextView) a.findViewById(R.id.action_bar_user_name)).getText().toString();
    }

    private static int icon(View image) {
        // Compares icons by the resource id their drawable was created from, read through the
        // Robolectric drawable shadow.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static UserAccount user(String name, int sex) {
        UserAccount user = new UserAccount(name, sex);
        user.setLevel(1);
        return user;
    }

    private static View row(MainTabletActivity a, String name) {
        // Only the list's attached child views are searched, so the row must be laid out on
        // screen; otherwise it fails with an AssertionError.
        ListView list = (ListView) view(a, R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A finger down on the view, moved by dx across the list in three steps, then lifted: a tap when dx is 0. */
    private static void touch(View view, float dx) {
        // Coordinates are in the list's frame: the view's offset inside its row plus the row's
        // offset inside the list.
        View row = (View) view.getParent();
        View list = (View) row.getParent();
        // x is 16 px into the view and y is at its vertical middle, so with dx 0 every event stays
        // inside the view and counts as a tap.
        float x = row.getLeft() + view.getLeft() + 16;
        float y = row.getTop() + view.getTop() + view.getHeight() / 2f;
        // All events share down time t. The moves come at t+10, t+20 and t+30, and the up at t+50,
        // each a further third of dx along: for dx 300 that is x+100, x+200, x+300.
        long t = SystemClock.uptimeMillis();
        // Events go to the list, not to the view, so the list can intercept a horizontal drag
        // before the row's children handle it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static void swipe(MainTabletActivity a, String name) {
        // Drags 90% of the list's width along the row with no vertical change, well past half the
        // row's width.
        touch(row(a, name).findViewById(R.id.text), 0.9f * view(a, R.id.list).getWidth());
    }

    @Test
    public void firstUserDialogYesOpensListAndDoubleBackExits() {
        MainTabletActivity a = start(false);
        // With the repository left empty, the first content is the user dialog.
        assertTrue(content(a) instanceof UserDialogFragment);
        click(view(a, R.id.user_dialog_yes_button));
        assertTrue(content(a) instanceof UserListFragment);
        assertEquals("Family", header(a));
        assertEquals(View.VISIBLE, row(a, "Family").findViewById(R.id.star).getVisibility());
        // Checks the earliest message logged under tag bs.
        assertEquals("count 1", ShadowLog.getLogsForTag("bs").get(0).msg);
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2000 ms have passed, the next back press does not exit. Only the press right after
        // it, inside the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstUserDialogNoThenAddUsers() {
        MainTabletActivity a = start(false);
        click(view(a, R.id.user_dialog_no_button));
        assertTrue(content(a) instanceof AddUserFragment);
        // The side menu stays disabled while users are being added, and is enabled again once the
        // add screen ends.
        assertFalse(a.findViewById(android.R.id.list).isEnabled());
        assertEquals("Family", header(a));
        TextView name = (TextView) view(a, R.id.add_user_name);
        View sex = view(a, R.id.add_user_sex);
        // Typing each name must set the sex control's selected state by itself: selected for Anna
        // and OLGA, not for tata and Jan.
        String[][] guesses = {{"Anna", "true"}, {"tata", "false"}, {"OLGA", "true"}, {"Jan", "false"}};
        for (String[] guess : guesses) {
            name.setText(guess[0]);
            assertEquals(guess[0], Boolean.parseBoolean(guess[1]), sex.isSelected());
        }
        name.setText("Anna");
        click(view(a, R.id.add_user_another));
        assertEquals("User Anna added.", ShadowToast.getTextOfLatestToast());
        // A successful add clears the field; the duplicate name and the blank name below only show
        // a toast.
        assertEquals("", name.getText().toString());
        name.setText("Anna");
        click(view(a, R.id.add_user_another));
        assertEquals("The user Anna already exists.", ShadowToast.getTextOfLatestToast());
        name.setText("  ");
        click(view(a, R.id.add_user_another));
        assertEquals("Enter a name.", ShadowToast.getTextOfLatestToast());
        // After Jan, clicking sex selects it, and typing Piotr afterwards must leave it selected,
        // so a manual choice survives later name changes.
        name.setText("Jan");
        click(sex);
        name.setText("Piotr");
        assertTrue(sex.isSelected());
        click(view(a, R.id.add_user_another));
        click(view(a, R.id.add_user_end));
        assertTrue(content(a) instanceof UserListFragment);
        assertTrue(a.findViewById(android.R.id.list).isEnabled());
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // The default Family plus Anna and Piotr; neither added user is ready, and Family stays
        // current.
        assertEquals(3, repo.listUsers().size());
        assertFalse(repo.listUsers().get(1).isReady());
        assertFalse(repo.listUsers().get(2).isReady());
        assertEquals("Family", repo.getCurrentUser().getUsername());
    }

    @Test
    public void userListSwipeRenameToggle() {
        repo.addDefaultUser();
        repo.addUser(user("Jan", 1));
        repo.addUser(user("Ola", 2));
        // Index 1 is Jan, so Jan is current and appears in the header.
        repo.setCurrentUser(repo.listUsers().get(1));
        MainTabletActivity a = start(false);
        assertEquals("Jan", header(a));
        // Swipes on the default user and on the current user are refused, each with its own toast;
        // only Ola is deleted, which leaves two users.
        swipe(a, "Family");
        assertEquals("The default user cannot be deleted.", ShadowToast.getTextOfLatestToast());
        swipe(a, "Jan");
        assertEquals("The current user cannot be deleted.", ShadowToast.getTextOfLatestToast());
        swipe(a, "Ola");
        assertEquals("User deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, repo.listUsers().size());
        // The rename to Family clashes with the default user, so the row is still named Jan on the
        // second pass. Janek then succeeds and reaches the header, because Jan is current.
        for (String newName : new String[] {"Family", "Janek"}) {
            touch(row(a, "Jan").findViewById(R.id.text), 0);
            TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.editable_text);
            edit.setText(newName);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        }
        assertEquals("Janek", header(a));
        assertEquals("Janek", repo.getCurrentUser().getUsername());
        // A tap on the image switches the icon to the female one, both in the row and in the
        // action bar avatar.
        touch(row(a, "Janek").findViewById(R.id.image), 0);
        assertEquals(R.drawable.ico_user_f_xxhdpi, icon(row(a, "Janek").findViewById(R.id.image)));
        assertEquals(R.drawable.ico_user_f_xxhdpi, icon(a.findViewById(R.id.action_bar_user_avatar)));
    }

    @Test
    public void chooseUserDialogWithIntervalAndRunDialog() {
        repo.addDefaultUser();
        repo.addUser(user("Ola", 2));
        MainTabletActivity a = start(false);
        click(view(a, R.id.change_button));
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("chooseuser")).getView();
        ViewGroup users = dialog.findViewById(R.id.container_layout);
        // The current user, Family, comes first and is preselected.
        assertTrue(users.getChildAt(0).findViewById(R.id.image).isSelected());
        click(users.getChildAt(1));
        click(dialog.findViewById(R.id.interval_1h));
        click(dialog.findViewById(R.id.accept));
        assertEquals("Ola", header(a));
        // One hour in milliseconds: 60 × 60 × 1000 = 3600000, stored together with a positive time
        // of setting.
        assertEquals(3600000, app.getRememberInterval());
        assertTrue(app.getRememberIntervalSetAt() > 0);
        assertFalse(a.isFinishing());

        // With rundialog true, the container stays empty and the chooser opens at once with the
        // one-hour interval still selected. Accepting finishes the activity and leaves Family
        // current.
        a = start(true);
        assertNull(content(a));
        DialogFragment chooser = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("chooseuser");
        assertTrue(chooser.getView().findViewById(R.id.interval_1h).isSelected());
        click(chooser.getView().findViewById(R.id.accept));
        assertEquals("Family", repo.getCurrentUser().getUsername());
        assertTrue(a.isFinishing());

        a = start(true);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("chooseuser")).getDialog().cancel();
        // Cancelling the chooser also finishes the activity and leaves Family current.
        idle();
        assertTrue(a.isFinishing());
        assertEquals("Family", repo.getCurrentUser().getUsername());
    }

    @Test
    public void menuItemSetsAndScreens() {
        repo.addDefaultUser();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent the menu has four entries; with it ready, it has five.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(4, ((ListView) start(false).findViewById(android.R.id.list)).getCount());
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        MainTabletActivity a = start(false);
        ListView menu = a.findViewById(android.R.id.list);
        assertEquals(5, menu.getCount());
        Class<?>[] screens = {WiFiGsmSettingsFragment.class, GsmSettingsFragment.class, HelpFragment.class,
            ContactFragment.class, UserListFragment.class};
        // Items are clicked in the order 1, 2, 3, 4, 0. Each must show its screen and become the
        // checked item, ending on the user list.
        int[] positions = {1, 2, 3, 4, 0};
        for (int i = 0; i < positions.length; i++) {
            menu.performItemClick(menu.getChildAt(positions[i]), positions[i], positions[i]);
            idle();
            assertTrue(screens[i].isInstance(content(a)));
            assertEquals(positions[i], menu.getCheckedItemPosition());
        }
        // Position 5 is past the five list entries, so it is called directly; the title then reads
        // "  5" with two leading spaces.
        a.onMenuItemSelected(5);
        idle();
        assertEquals("  5", ((TextView) view(a, R.id.title)).getText().toString());
        // Writing proxyport into the AUTH preferences must make the activity add the proxydialog
        // fragment once the looper runs.
        app.getSharedPreferences("AUTH", 0).edit().putInt("proxyport", 8181).commit();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("proxydialog"));
    }

    @Test
    public void repositoryRulesAcrossRestart() {
        repo.addDefaultUser();
        UserAccount ola = user("Ola", 2);
        assertTrue(repo.addUser(ola));
        // A second Ola with another sex is refused, so the name alone decides a duplicate.
        assertFalse(repo.addUser(user("Ola", 1)));
        repo.setCurrentUser(ola);
        // A repeated addDefaultUser adds nothing: the repository built below finds only two users.
        repo.addDefaultUser();
        // A rename fails when the new name exists or the old one is unknown; toggling an unknown
        // name fails too.
        assertFalse(repo.renameUser("Ola", "Family"));
        assertFalse(repo.renameUser("Nobody", "Ewa"));
        assertTrue(repo.renameUser("Ola", "Ala"));
        assertFalse(repo.toggleUser("Nobody"));
        assertTrue(repo.toggleUser("Ala"));
        // Emptying the list that listUsers returns does not affect what a fresh UserRepository
        // loads: it finds the default user first, with Ala current and ready after the toggle.
        repo.listUsers().clear();
        UserRepository restarted = new UserRepository(app);
        assertEquals(2, restarted.listUsers().size());
        assertTrue(restarted.listUsers().get(0).isDefault());
        assertEquals("Ala", restarted.getCurrentUser().getUsername());
        assertTrue(restarted.getCurrentUser().isReady());
        // Removing by the same object succeeds once and fails the second time.
        assertTrue(restarted.removeUser(ola));
        assertFalse(restarted.removeUser(ola));
    }
}
