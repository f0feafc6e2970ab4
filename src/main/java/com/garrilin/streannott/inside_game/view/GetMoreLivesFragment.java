/*
 * Inflates three buy buttons, each passing a fixed price and life count to
 * InsideGameBaseActivity.requestPayment along with the host activity; the fragment keeps no state
 * of its own.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;

/**
 * Offers packs of extra lives, paid with Google Pay through InsideGameBaseActivity.requestPayment.
 */
public class GetMoreLivesFragment extends Fragment {

    // Price in micros per pack of 1, 3 and 10 lives
    private static final int PRICE_1 = 990000;
    private static final int PRICE_3 = 1990000;
    private static final int PRICE_10 = 4990000;

    public GetMoreLivesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_more_lives, container, false);
        // In micros, 990000 is 0.99 of the currency unit, 1990000 is 1.99 and 4990000 is 4.99,
        // paired with 1, 3 and 10 lives.
        view.findViewById(R.id.lives_buy_1).setOnClickListener(v -> InsideGameBaseActivity.requestPayment(PRICE_1, 1, getActivity()));
        view.findViewById(R.id.lives_buy_3).setOnClickListener(v -> InsideGameBaseActivity.requestPayment(PRICE_3, 3, getActivity()));
        view.findViewById(R.id.lives_buy_10).setOnClickListener(v -> InsideGameBaseActivity.requestPayment(PRICE_10, 10, getActivity()));
        return view;
    }
}
