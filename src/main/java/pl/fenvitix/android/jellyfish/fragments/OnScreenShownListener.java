package pl.fenvitix.android.jellyfish.fragments;

public interface OnScreenShownListener {

    void onScreenShown(int titleRes);
}
