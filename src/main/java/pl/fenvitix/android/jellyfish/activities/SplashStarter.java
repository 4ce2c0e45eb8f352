package pl.fenvitix.android.jellyfish.activities;

/**
 * Posted by Splash for 1500 ms; opens the next screen when it runs.
 */
class SplashStarter implements Runnable {
    final Splash splash;

    SplashStarter(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        this.splash.openNextScreen();
    }
}
