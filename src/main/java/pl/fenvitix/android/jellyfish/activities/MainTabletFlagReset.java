package pl.fenvitix.android.jellyfish.activities;

/**
 * Ends the double-back window: posted 2000 ms after the first back press.
 */
class MainTabletFlagReset implements Runnable {
    final MainTabletActivity activity;

    MainTabletFlagReset(MainTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.backPressedOnce = false;
    }
}
