package pl.fenvitix.android.jellyfish.data;

/**
 * A family member. Sex 1 is male, 2 female; level 0 marks the default user, new users get 1.
 */
public class UserAccount {
    String name;
    int sex;
    private int level;

    public UserAccount(String name, int sex) {
        this.name = name;
        this.sex = sex;
    }

    public String getUsername() {
        return this.name;
    }

    /**
     * True for a male user: callers pick the male icon with it.
     */
    public boolean isReady() {
        return this.sex == 1;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isDefault() {
        return this.level == 0;
    }
}
