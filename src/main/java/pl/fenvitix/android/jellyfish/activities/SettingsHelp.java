package pl.fenvitix.android.jellyfish.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import pl.fenvitix.android.mobistat.R;

/**
 * Shows the help image passed as "image_id"; a tap closes it.
 */
public class SettingsHelp extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_help);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(getIntent().getIntExtra("image_id", 0));
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
