/*
 * Shows a ranked list of users from the leaderboard endpoint. createInstance stores the type and
 * game id in the arguments; onCreateView reads them back, picks the request path, and subscribes
 * to getLeaderboard on an I/O thread with results delivered on the main thread, where they replace
 * the adapter's rows. The rank shown is just row position plus one, so the server's order is the
 * ranking. The pending request lives in mRequest until onDestroyView disposes it.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.LeaderboardType;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.squareup.picasso.Picasso;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One leaderboard (all time, this week, or one game): users ranked by what they won.
 */
public class LeaderBoardFragment extends Fragment {

    private static final String TAG = LeaderBoardFragment.class.getSimpleName();
    private static final String ARG_TYPE = "type";
    private static final String ARG_GAME_ID = "gameId";

    /**
     * The in-flight leaderboard request, set in onCreateView and disposed in onDestroyView so a
     * late response does not reach a list whose view is gone.
     */
    private Disposable mRequest;

    public static LeaderBoardFragment createInstance(LeaderboardType type, String gameId) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putString(ARG_GAME_ID, gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        ListView list = view.findViewById(R.id.ig_lb_list);
        TextView empty = view.findViewById(R.id.ig_lb_empty);
        // The empty view shows whenever the adapter has no rows: before the response arrives, when
        // the server sends none, and after a failed call, since the error handler only logs.
        list.setEmptyView(empty);
        ArrayAdapter<UserDTO> adapter = new ArrayAdapter<UserDTO>(getActivity(), R.layout.item_leaderboard, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_leaderboard, parent, false);
                // The first row shows rank 1; the amount is getBalanceInsideGame() divided by 100
                // with two decimals, so 12345 shows as $123.45.
                UserDTO user = getItem(position);
                ((TextView) item.findViewById(R.id.ig_lb_rank)).setText(String.valueOf(position + 1));
                ((TextView) item.findViewById(R.id.ig_lb_name)).setText(user.getUsername());
                ((TextView) item.findViewById(R.id.ig_lb_amount)).setText(String.format("$%.2f", user.getBalanceInsideGame() / 100.0));
                ImageView image = item.findViewById(R.id.ig_lb_image);
                // The letter drawable is set on every bind, so a recycled row whose user has no
                // image does not keep the previous user's picture; Picasso replaces it once an
                // image loads.
                image.setImageDrawable(BaseUtils.createTextDrawable(user.getUsername()));
                if (user.getImage() != null) Picasso.get().load(user.getImage()).into(image);
                return item;
            }
        };
        list.setAdapter(adapter);

        LeaderboardType type = (LeaderboardType) getArguments().getSerializable(ARG_TYPE);
        // THIS_WEEK maps to "this-week", PER_GAME to "game", and any other value, including a
        // missing type, to "all-time".
        String path = type == LeaderboardType.THIS_WEEK ? "this-week" : type == LeaderboardType.PER_GAME ? "game" : "all-time";
        String gameId = type == LeaderboardType.PER_GAME ? getArguments().getString(ARG_GAME_ID) : null;
        mRequest = AppController.getInstance().getInsideGameApiInterface()
                .getLeaderboard(SharedPreferencesHelper.getInsideGameAccessToken(), path, gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(users -> {
                    // Clearing first makes each delivery replace the rows rather than append to
                    // them.
                    adapter.clear();
                    adapter.addAll(users);
                }, e -> Logger.logError(TAG + " getLeaderboard", e));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRequest != null) mRequest.dispose();
    }
}
