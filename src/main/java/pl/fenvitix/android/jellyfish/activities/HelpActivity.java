package pl.fenvitix.android.jellyfish.activities;

import android.app.Activity;
import android.os.Bundle;

import pl.fenvitix.android.mobistat.R;

/**
 * The help screen on the phone.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        BaseActivity.addLegacyOverflowButton(getWindow());
    }
}
