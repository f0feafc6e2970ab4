/*
 * Shows YouTube video lists by placing a YoutubeVideosFragment in the "youtube_fragment_wrapper"
 * view. It uses the framework fragment manager rather than the support one. Unless the "from"
 * extra is "fromAppLayout", the fragment is created with no playlist or category. From the app
 * layout, the requested orientation is applied and a playlist ID takes precedence over a category
 * ID; with neither, no fragment is added. The options menu wires up search, which sends submitted
 * queries to SearchActivity, and the notification icon.
 */
package com.garrilin.streannott.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class YoutubeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

		new FirebaseAnalyticsBundleBuilder().appendScreen("YoutubeTV").buildAndSend("OpenScreen");

		String from = getIntent().getStringExtra("from");

		Logger.log("YoutubeActivity: from: " + from);

		FragmentTransaction transaction;
		YoutubeVideosFragment fragment;

		// A null "from" also takes this branch.
		if (from == null || !from.equals("fromAppLayout")) {
			fragment = YoutubeVideosFragment.newInstance(true, null, null);

			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.youtube_fragment_wrapper, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			String playlistId = getIntent().getStringExtra("playlistId");
			String categoryId = getIntent().getStringExtra("categoryId");
			// Falls back to sensor-driven orientation when the caller supplied none.
			int orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			setRequestedOrientation(orientation);

			Logger.log("YoutubeActivity: playlistId: " + playlistId + ", categoryId: " + categoryId);

			// A playlist ID wins when both extras are set. When neither is set, the wrapper stays
			// empty.
			if (playlistId != null) {
				fragment = YoutubeVideosFragment.newInstance(true, null, playlistId);
				transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.youtube_fragment_wrapper, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			} else if (categoryId != null) {
				fragment = YoutubeVideosFragment.newInstance(true, categoryId, null);
				transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.youtube_fragment_wrapper, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}

    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        MenuItem item = menu.findItem(R.id.action_menu);
		if(item != null && item.getActionView() != null) {
			// The menu action's custom view toggles the main menu, the same as the play/pause key.
			item.getActionView().setOnClickListener(v -> showOrHideMainMenu());
		}
        // If the reseller hides search, the search item is removed. The notification item is then
        // found at index 0 instead of index 1, so these indexes depend on the item order in
        // menu_main.
        if (reseller != null && reseller.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            Helper.checkNotificationIcon(this, menu.getItem(0));
        } else {
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
    				// Null or empty queries are ignored. Returning true marks the submit as
    				// handled, so the SearchView does no default search of its own.
    				if (query != null && !query.equals("")) {
    					Intent intent = new Intent(YoutubeActivity.this, SearchActivity.class);

    					intent.putExtra("searchQuery", query);

    					startActivity(intent);
    				}

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing until the query is submitted.
                    return true;
                }
            });
			Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Toggles the main menu, then breaks out to super so the key still gets its default
		// handling.
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			showOrHideMainMenu();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
	    return super.onSearchRequested();
	}

	/**
	 * Finishes directly, so back does not first pop the fragment transaction added in onCreate and
	 * leave an empty wrapper.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
