package pl.fenvitix.android.jellyfish.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.mobistat.R;

/**
 * The family's users and the current one, kept by name in the "users" preferences as a JSON
 * array, so they outlast a restart.
 */
public class UserRepository {
    private final SharedPreferences prefs;
    private final String defaultName;
    private final List<UserAccount> users = new ArrayList<UserAccount>();
    private String currentName;

    public UserRepository(Context context) {
        this.prefs = context.getSharedPreferences("users", Context.MODE_PRIVATE);
        this.defaultName = context.getString(R.string.default_username);
        this.currentName = this.prefs.getString("current", null);
        try {
            JSONArray array = new JSONArray(this.prefs.getString("list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UserAccount user = new UserAccount(item.getString("name"), item.getInt("sex"));
                user.setLevel(item.getInt("level"));
                this.users.add(user);
            }
        } catch (JSONException e) {
            AppLog.warn(UserRepository.class.getSimpleName(), "Stored users unreadable.", e);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (UserAccount user : this.users) {
                array.put(new JSONObject().put("name", user.name).put("sex", user.sex).put("level", user.getLevel()));
            }
        } catch (JSONException e) {
            AppLog.warn(UserRepository.class.getSimpleName(), "Users not stored.", e);
        }
        this.prefs.edit().putString("list", array.toString()).putString("current", this.currentName).commit();
    }

    private UserAccount find(String name) {
        for (UserAccount user : this.users) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    public List<UserAccount> listUsers() {
        return new ArrayList<UserAccount>(this.users);
    }

    /**
     * False, and nothing added, when the name exists.
     */
    public boolean addUser(UserAccount user) {
        if (find(user.name) != null) {
            return false;
        }
        this.users.add(user);
        save();
        return true;
    }

    /**
     * Adds the default user (level 0) when there is none and makes it current when no user is.
     */
    public void addDefaultUser() {
        UserAccount defaultUser = null;
        for (UserAccount user : this.users) {
            if (user.isDefault()) {
                defaultUser = user;
            }
        }
        if (defaultUser == null) {
            defaultUser = new UserAccount(this.defaultName, 1);
            this.users.add(defaultUser);
        }
        if (getCurrentUser() == null) {
            this.currentName = defaultUser.name;
        }
        save();
    }

    public UserAccount getCurrentUser() {
        return this.currentName == null ? null : find(this.currentName);
    }

    public void setCurrentUser(UserAccount user) {
        this.currentName = user == null ? null : user.name;
        save();
    }

    public boolean isCurrentUser(UserAccount user) {
        return user.name.equals(this.currentName);
    }

    public boolean removeUser(UserAccount user) {
        UserAccount stored = find(user.name);
        if (stored == null) {
            return false;
        }
        this.users.remove(stored);
        save();
        return true;
    }

    /**
     * False when the new name is taken or the old one absent; a renamed current user stays
     * current.
     */
    public boolean renameUser(String oldName, String newName) {
        UserAccount user = find(oldName);
        if (user == null || find(newName) != null) {
            return false;
        }
        user.name = newName;
        if (oldName.equals(this.currentName)) {
            this.currentName = newName;
        }
        save();
        return true;
    }

    /**
     * Switches the user's sex, so its avatar flips; false when absent.
     */
    public boolean toggleUser(String name) {
        UserAccount user = find(name);
        if (user == null) {
            return false;
        }
        user.sex = user.sex == 2 ? 1 : 2;
        save();
        return true;
    }
}
