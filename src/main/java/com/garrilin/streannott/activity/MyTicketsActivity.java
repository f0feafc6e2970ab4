package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.EventsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The events the user holds tickets for, fetched from the backend; a tap opens the event.
 */
public class MyTicketsActivity extends BaseActivity {

    private static final String TAG = "MyTicketsActivity";

    private GridView ticketsGridView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
        ticketsGridView = findViewById(R.id.tickets_gridview);
        emptyText = findViewById(R.id.tickets_empty);
        ticketsGridView.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
        getTickets();
    }

    private void getTickets() {
        AppController.getInstance().getApiInterface()
                .getMyTickets(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<EventDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<EventDTO>> call, @NonNull Response<List<EventDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            populateTickets(response.body());
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<EventDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getMyTickets", t);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }

    private void populateTickets(List<EventDTO> tickets) {
        emptyText.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
        EventsAdapter adapter = new EventsAdapter(this);
        for (EventDTO dto : tickets) {
            adapter.add(new Event(dto));
        }
        ticketsGridView.setAdapter(adapter);
        ticketsGridView.setOnItemClickListener((parent, view, position, id) -> {
            Event event = (Event) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, EventDetailsActivity.class);
            intent.putExtra("intentTicketId", event.getId());
            intent.putExtra("from", "tickets");
            startActivity(intent);
        });
    }
}
