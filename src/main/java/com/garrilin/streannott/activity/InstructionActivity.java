/*
 * Shows an instruction image suited to the screen orientation and the language, and lets the user
 * turn instructions back on. onCreate applies the stored locale before super.onCreate, logs an
 * OpenScreen event for Instructions, then init chooses one of four drawables. resetInstructions
 * takes a View, the shape a layout click handler needs. It stores the instructions flag as true
 * and confirms with an alert.
 */
package com.garrilin.streannott.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class InstructionActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instruction);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Instructions")
                .buildAndSend("OpenScreen");

        init();
    }

    private void init() {
        ImageView imageView = findViewById(R.id.settings_instructions_imageview);

        // Orientation is read once, at creation. Landscape and portrait each have a Spanish image
        // and a default image.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only the exact code ES picks the Spanish image; any other code, such as EN, gets the
            // default one.
            if (SharedPreferencesHelper.getSelectedLanguage().equals("ES")) {
                imageView.setImageResource(R.drawable.instruction_1_landscape_es);
            } else {
                imageView.setImageResource(R.drawable.instruction_1_landscape);
            }
        } else {
            if (SharedPreferencesHelper.getSelectedLanguage().equals("ES")) {
                imageView.setImageResource(R.drawable.instruction_1_portrait_es);
            } else {
                imageView.setImageResource(R.drawable.instruction_1_portrait);
            }
        }
    }

    public void resetInstructions(View v) {
        SharedPreferencesHelper.putInstructions(true);
        Helper.showAlert(this,
                getString(R.string.successfully_changed_instructions_title),
                getString(R.string.successfully_changed_instructions_text),
                getString(R.string.ok));
    }
}
