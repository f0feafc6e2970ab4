/*
 * Shows one featured news item passed in the launch intent. getIntent builds that intent with the
 * FeaturedContentDTO as a serializable extra. onCreate applies the stored locale, inflates the
 * layout and calls init, which loads the DTO into the thumb view and sends an OpenNews analytics
 * event with its id and name. onPause and onResume forward to the thumb view, which stays null
 * when the extra is missing.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.thumbview.InsideNewsThumbView;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

public class InsideNewsActivity extends BaseActivity {

    private InsideNewsThumbView mInsideNewsThumbview;

    public static Intent getIntent(Context context, FeaturedContentDTO dto){
        Intent intent = new Intent(context, InsideNewsActivity.class);
        intent.putExtra(Constants.FEATURED_CONTENT, dto);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so that the inflated
        // layout uses the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_news);
        init();
    }

    private void init(){
        if (getIntent()!=null && getIntent().hasExtra(Constants.FEATURED_CONTENT)) {
            mInsideNewsThumbview = findViewById(R.id.inside_news_thumbview);
            FeaturedContentDTO dto = (FeaturedContentDTO) getIntent().getSerializableExtra(Constants.FEATURED_CONTENT);
            mInsideNewsThumbview.load(dto);
            logToAnalytics(dto);
        }
    }

    private void logToAnalytics(FeaturedContentDTO dto){
        // The extra can be present yet hold null, so the event is sent only for a real item.
        if (dto != null) {
            new FirebaseAnalyticsBundleBuilder()
                    .appendNewsId(dto.getId())
                    .appendNewsTitle(dto.getName())
                    .buildAndSend("OpenNews");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInsideNewsThumbview != null) {
            mInsideNewsThumbview.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInsideNewsThumbview != null) {
            mInsideNewsThumbview.onResume();
        }

    }

}
