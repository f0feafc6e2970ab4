package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.EventsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One event: image, name, date, place and description. A ticket the user holds ("from" =
 * "tickets") is marked as such; a priced event offers its ticket through the web checkout.
 * The event comes by id in "intentTicketId", or in "referrerId" from an events link.
 */
public class EventDetailsActivity extends BaseActivity {

    private static final String TAG = "EventDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        String eventId = getIntent().hasExtra("intentTicketId") ? getIntent().getStringExtra("intentTicketId") : getIntent().getStringExtra("referrerId");
        getEvent(eventId);
    }

    private void getEvent(String eventId) {
        AppController.getInstance().getApiInterface()
                .getAllEvents(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<EventDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<EventDTO>> call, @NonNull Response<List<EventDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (EventDTO dto : response.body()) {
                                if (dto.getId() != null && dto.getId().equals(eventId)) {
                                    populateEvent(new Event(dto));
                                    return;
                                }
                            }
                            showSnackbarMessageWithAction(getString(R.string.no_events_text), getString(R.string.ok), v -> finish());
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<EventDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getAllEvents", t);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }

    private void populateEvent(Event event) {
        ((TextView) findViewById(R.id.event_details_name)).setText(event.getName());
        ((TextView) findViewById(R.id.event_details_date)).setText(EventsAdapter.formatDate(this, event.getDate()));
        ((TextView) findViewById(R.id.event_details_location)).setText(event.getLocation());
        ((TextView) findViewById(R.id.event_details_description)).setText(event.getDescription());
        ImageView image = findViewById(R.id.event_details_image);
        if (event.getImage() != null && !event.getImage().trim().isEmpty()) {
            Picasso.get().load(event.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(image);
        }

        TextView ticket = findViewById(R.id.event_details_ticket);
        Button buy = findViewById(R.id.event_details_buy_btn);
        if ("tickets".equals(getIntent().getStringExtra("from"))) {
            ticket.setVisibility(View.VISIBLE);
            buy.setVisibility(View.GONE);
        } else if (event.getPrice() > 0) {
            String currency = currency();
            String amount = String.valueOf(Helper.convertPrice(currency, event.getPrice()));
            buy.setVisibility(View.VISIBLE);
            buy.setText(getString(R.string.buy_for) + " " + currency.toUpperCase() + " " + amount);
            buy.setOnClickListener(v -> startActivity(WebViewActivity.createIntent(this, "event", event.getId(), event.getName(),
                    amount, SharedPreferencesHelper.getAccessToken(), currency)));
        } else {
            buy.setVisibility(View.GONE);
        }
    }

    /**
     * The full reseller's currency, else the basic reseller's, else "USD".
     */
    private String currency() {
        ResellerDTO full = SharedPreferencesHelper.getFullReseller();
        BasicResellerDTO basic = SharedPreferencesHelper.getResellerBasic();
        if (full != null && full.getCurrency() != null) {
            return full.getCurrency();
        } else if (basic != null && basic.getCurrency() != null) {
            return basic.getCurrency();
        }
        return "USD";
    }
}
