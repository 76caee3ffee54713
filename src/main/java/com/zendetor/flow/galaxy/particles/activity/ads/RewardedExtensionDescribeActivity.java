package com.zendetor.flow.galaxy.particles.activity.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendetor.flow.galaxy.particles.R;

/**
 * Describes the Big Bang extension that a rewarded video unlocks. Finishes with RESULT_OK on
 * unlock and RESULT_CANCELED on cancel.
 */
public class RewardedExtensionDescribeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ads_part_loaded);
        ((TextView) findViewById(R.id.feature_info)).setText(R.string.big_bang);
        findViewById(R.id.unlock).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.unlock ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
