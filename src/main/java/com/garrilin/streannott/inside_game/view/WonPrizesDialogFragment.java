/*
 * Shows a dialog of the prizes passed in at creation and lets the user open or delete each one.
 * newInstance stores the wins in the arguments; onAttach keeps the host activity as mListener when
 * it implements the interface; onCreateView builds one row per win whose buttons call the listener
 * or deletePrize. A deletion runs on the server first, and only its success removes the row and
 * informs the host.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.inside_game.model.Win;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the prizes the user has won. A prize with a URL opens it on the web; a prize can be
 * deleted. The host activity implements OnFragmentInteractionListener.
 */
public class WonPrizesDialogFragment extends DialogFragment {

    public static final String TAG = WonPrizesDialogFragment.class.getSimpleName();
    private static final String ARG_WINS = "wins";

    /**
     * Stays null when the host does not implement the interface; each use checks for null, so open
     * clicks then do nothing while delete still reaches the server.
     */
    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void openWeb(String url);

        void deletePrize(String prizeId);
    }

    public static WonPrizesDialogFragment newInstance(List<Win> wins) {
        WonPrizesDialogFragment fragment = new WonPrizesDialogFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable value and List
        // alone is not one; wins must not be null, since the ArrayList constructor would throw.
        args.putSerializable(ARG_WINS, new ArrayList<>(wins));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_won_prizes, container, false);
        List<Win> wins = (List<Win>) getArguments().getSerializable(ARG_WINS);
        ListView list = view.findViewById(R.id.won_prizes_list);
        list.setAdapter(new ArrayAdapter<Win>(getActivity(), R.layout.item_won_prize, wins) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_won_prize, parent, false);
                // The amount is getPrize() divided by 100 with two decimals, so 500 shows as
                // $5.00.
                Win win = getItem(position);
                ((TextView) item.findViewById(R.id.won_prize_name)).setText(win.getName());
                ((TextView) item.findViewById(R.id.won_prize_amount)).setText(String.format("$%.2f", win.getPrize() / 100.0));
                View open = item.findViewById(R.id.won_prize_open);
                // TextUtils.isEmpty covers both null and "", so a win without a URL gets no open
                // button.
                open.setVisibility(TextUtils.isEmpty(win.getUrl()) ? View.GONE : View.VISIBLE);
                open.setOnClickListener(v -> {
                    if (mListener != null) mListener.openWeb(win.getUrl());
                });
                // Inside the anonymous adapter, this is the adapter itself, which deletePrize
                // needs in order to remove the row.
                item.findViewById(R.id.won_prize_delete).setOnClickListener(v -> deletePrize(this, win));
                return item;
            }
        });
        view.findViewById(R.id.won_prizes_close).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Deletes the prize on the server; once it is gone there it leaves the list and the host is told.
     */
    private void deletePrize(ArrayAdapter<Win> adapter, Win win) {
        // Sends the stored access token and user id and ignores the result value. On success the
        // row is removed on the main thread and the host gets the prize id; on failure the error
        // is logged and the row stays.
        AppController.getInstance().getInsideGameApiInterface()
                .deleteWonPrize(SharedPreferencesHelper.getInsideGameAccessToken(), SharedPreferencesHelper.getUserId(), win.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    adapter.remove(win);
                    if (mListener != null) mListener.deletePrize(win.getId());
                }, e -> Logger.logError(TAG + " deletePrize", e));
    }
}
