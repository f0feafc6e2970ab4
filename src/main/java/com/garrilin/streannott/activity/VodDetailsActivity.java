/*
 * Opens the details screen for one video-on-demand item passed as a serialized "intentVod" extra
 * and shows it in a VodDetailsFragment. An optional "vodList" extra holds a JSON array of string
 * keys. Each key is looked up in the map from SharedPreferencesHelper.getVodsMap, and the matches
 * are passed to the fragment with the selected item. If the selected item is missing, the activity
 * closes before any fragment is added.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VodDetailsActivity extends BaseActivity {

	private VideoOnDemand selectedVod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before setContentView, so the layout is inflated only after the saved language has
		// been applied.
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_details);

		new FirebaseAnalyticsBundleBuilder().appendScreen("Movie").buildAndSend("OpenScreen");

		selectedVod = (VideoOnDemand) getIntent().getSerializableExtra("intentVod");

		// Without the "intentVod" extra there is nothing to show, so the activity finishes and the
		// rest of onCreate is skipped.
		if (selectedVod == null) {
			finish();
			return;
		}

		// Stays null when there is no "vodList" extra or the JSON parses to null, and the fragment
		// then receives null instead of a list.
		List<VideoOnDemand> items = null;

		if (getIntent().hasExtra("vodList")) {
			Gson gson = new Gson();
			String json = getIntent().getStringExtra("vodList");
			// The extra must be a JSON array of strings, for example ["a","b"], and each string is
			// used as a key into the cached map.
			List<String> list = gson.fromJson(json, new TypeToken<List<String>>() {
			}.getType());

			// Gson returns null for a null JSON string, which is the case when the extra is
			// present but holds no string.
			if (list != null) {
				items = new LinkedList<>();
				HashMap<String, VideoOnDemandDTO> vods = SharedPreferencesHelper.getVodsMap();

				// Items are added in the order of the keys. If the cached map is null, the result
				// is an empty list rather than null.
				for (String item : list) {
					// A failure while building one item is printed and only that key is skipped,
					// so the remaining keys are still processed.
					try {
						VideoOnDemand video = null;

						if (vods != null) {
							VideoOnDemandDTO dto = vods.get(item);

							video = new VideoOnDemand(dto, null);
						}

						if (video != null) {
							items.add(video);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		populateVodDetails(selectedVod, items);
	}

	private void populateVodDetails(VideoOnDemand vod, List<VideoOnDemand> vods) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(vod, vods));
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// This transaction is on the back stack, so onBackPressed finishes the activity instead of
		// letting the default back pop it and leave the wrapper empty.
		transaction.addToBackStack(null);
		// Unlike commit, this does not throw if the activity's state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
