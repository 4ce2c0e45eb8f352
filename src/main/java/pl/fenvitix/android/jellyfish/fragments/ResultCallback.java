package pl.fenvitix.android.jellyfish.fragments;

public interface ResultCallback {

    void onFailure(int id);
}
