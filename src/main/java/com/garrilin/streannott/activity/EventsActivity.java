/*
 * Fetches the user's events with the stored access and auth tokens and routes by how many come
 * back. More than one fills a grid whose column count is computed for the device, and tapping a
 * cell opens EventDetailsActivity with that event's id and a "from" of "events". Exactly one skips
 * the grid and opens the details directly with "from" set to "main". None shows an alert whose
 * button leaves the screen.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.EventsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private GridView events_gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Load the localized resources
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        // init must run before getEvents, because populateEvents, reached from the response, uses
        // events_gridview.
        init();
        getEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getEvents() {
        Logger.log("getEvents");
        AppController.getInstance()
                .getApiInterface()
                .getAllEvents(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<EventDTO>>() {
                    @Override
                    public void onResponse(Call<List<EventDTO>> call,
                                           Response<List<EventDTO>> response) {
                        Logger.log("getEvents response " + response);
                        // An unsuccessful response or a null body does nothing, and no message is
                        // shown.
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getEvents response size " + response.body().size());
                            // Sizes are checked in this order: for example, 3 events fill the
                            // grid, 1 event opens its details, and 0 shows the alert.
                            if (response.body().size() > 1) {
                                populateEvents(response.body());
                            } else if (response.body().size() == 1) {
                                Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
                                intent.putExtra("intentTicketId", response.body().get(0).getId());
                                intent.putExtra("from", "main");
                                // This activity is not finished, so it stays beneath the details
                                // screen.
                                startActivity(intent);
                            } else if (response.body().size() == 0) {
                                final AlertDialog dialog = Helper.showAlert(EventsActivity.this, getString(R.string.no_events_title), getString(R.string.no_events_text), getString(R.string.ok));
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Dismissing first and then running the back handling
                                        // leaves the empty screen.
                                        onBackPressed();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<EventDTO>> call,
                                          Throwable t) {
                        // Network failures are only logged, leaving the grid empty.
                        Logger.logError("getEvents error ", t);
                    }
                });
    }

    private void populateEvents(List<EventDTO> eventDTOS){
        // A new adapter is built for each response, so a repeated load replaces the grid contents
        // instead of appending to them.
        EventsAdapter adapter = new EventsAdapter(this);
        for(EventDTO eventDTO : eventDTOS){
            adapter.add(new Event(eventDTO));
        }
       events_gridview.setAdapter(adapter);
        events_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter only holds the Event wrappers added above, so the cast holds.
                Event currentEvent = (Event) parent.getItemAtPosition(position);
                if(currentEvent != null){
                    Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
                    intent.putExtra("intentTicketId", currentEvent.getId());
                    intent.putExtra("from", "events");
                    startActivity(intent);
                }
            }
        });
    }

    private void init() {
        events_gridview = findViewById(R.id.events_gridview);
        // The column count is set once here from Helper's calculation, overriding whatever the
        // layout declares.
        events_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
