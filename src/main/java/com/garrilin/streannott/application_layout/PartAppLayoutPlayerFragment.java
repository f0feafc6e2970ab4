/*
 * Inline player fragment: newInstance packs the starting item, the category's item list and the
 * category id into arguments. onCreate reads them back, and onCreateView finds the views and
 * starts the starting item through playContent. playContent is the one place where playback
 * starts, and setPosition reuses it to switch items. mPlaying records that a play call succeeded
 * and gates key handling, resume, pause and stop. onDestroyView clears mPlaying and the player
 * reference. The close button hands the wrapper view and this fragment to the parent's destroy.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvomex.exo2player.Player;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Inline player of a player category, shown above (or beside) the category's list. The parent
 * fragment gets the close request through OnFragmentInteractionListener.destroy.
 */
public class PartAppLayoutPlayerFragment extends Fragment {

    /**
     * Tag used in log lines.
     */
    public static final String TAG = "PartAppLayoutPlayerFragment";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CATEGORY_CONTENT = "categoryContent";
    private static final String ARG_CATEGORY_ID = "categoryId";

    /**
     * The item now playing; every playContent call that gets past its null checks replaces it.
     */
    private FeaturedContentDTO mContent;
    private List<FeaturedContentDTO> mCategoryContent;
    private String mCategoryId;
    private OnFragmentInteractionListener mListener;
    /**
     * Null before onCreateView and after onDestroyView, so playContent returns early outside the
     * view's lifetime.
     */
    private Player mPlayer;
    private TextView mTitle;
    private View mWrapper;
    /**
     * Becomes true only after play and setPlayWhenReady both returned without an exception.
     */
    private boolean mPlaying;

    public static Fragment newInstance(FeaturedContentDTO content, List<FeaturedContentDTO> categoryContent, String categoryId) {
        PartAppLayoutPlayerFragment fragment = new PartAppLayoutPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, content);
        // The list is copied into an ArrayList because putSerializable needs a Serializable and
        // the List interface is not one; the copy also keeps later changes to the caller's list
        // away from this fragment.
        args.putSerializable(ARG_CATEGORY_CONTENT, categoryContent == null ? null : new ArrayList<>(categoryContent));
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast is unchecked because getSerializable returns a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = (FeaturedContentDTO) getArguments().getSerializable(ARG_CONTENT);
            mCategoryContent = (List<FeaturedContentDTO>) getArguments().getSerializable(ARG_CATEGORY_CONTENT);
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment (the category page) handles closing.
        if (getParentFragment() instanceof OnFragmentInteractionListener) {
            // If the parent is not a listener, mListener stays null and the close button only
            // turns itself unclickable.
            mListener = (OnFragmentInteractionListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no close request goes to a parent this fragment has left.
        mListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_app_layout_player, container, false);
        mWrapper = view.findViewById(R.id.part_player_wrapper);
        mPlayer = view.findViewById(R.id.part_player_view);
        mTitle = view.findViewById(R.id.part_player_title);
        view.findViewById(R.id.part_player_close).setOnClickListener(v -> {
            // Made unclickable before the callback so repeated taps cannot call destroy twice; the
            // button stays unclickable even when there is no listener.
            v.setClickable(false);
            if (mListener != null) {
                mListener.destroy(mWrapper, this);
            }
        });
        // mContent is null when no arguments were set, and then nothing plays.
        playContent(mContent);
        return view;
    }

    /**
     * Plays an item of the category: channels by their live URL, everything else as a VOD.
     */
    public void playContent(FeaturedContentDTO content) {
        if (content == null || mPlayer == null) {
            return;
        }
        mContent = content;
        mTitle.setText(content.getName());
        // A type of exactly "channel" gets the channel URL; any other type, null included, gets
        // the VOD URL, and the constant-first equals avoids a null check.
        String url = "channel".equals(content.getType())
                ? ConnectionHelper.getChannelURL(content.getId())
                : ConnectionHelper.getVodURL(content.getId());
        Logger.log(TAG + " playContent " + content.getId() + " in " + mCategoryId);
        // If starting the player throws, the error is logged and mPlaying keeps its old value, but
        // mContent and the title already show the new item.
        try {
            mPlayer.play(Uri.parse(url), content.getImagePlayer(), null, true, false);
            mPlayer.setPlayWhenReady(true);
            mPlaying = true;
        } catch (Exception e) {
            Logger.logError(TAG + " playContent", e);
        }
    }

    /**
     * Switches to the item the full-screen player returned: by id, or else by its index in the
     * category.
     */
    public void setPosition(int newIndex, String contentId) {
        if (mCategoryContent == null) {
            return;
        }
        // A match by id wins over the index, and the first match in list order is used. Example:
        // with list [A id "1", B id "2"], setPosition(0, "2") plays B by id, setPosition(1, "9")
        // plays B by index, and setPosition(5, "9") does nothing.
        for (FeaturedContentDTO item : mCategoryContent) {
            if (item.getId() != null && item.getId().equals(contentId)) {
                playContent(item);
                return;
            }
        }
        if (newIndex >= 0 && newIndex < mCategoryContent.size()) {
            playContent(mCategoryContent.get(newIndex));
        }
    }

    /**
     * Play/pause keys toggle playback; other keys are left to the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until a play has succeeded, the method returns false so the caller handles every key.
        if (mPlayer == null || !mPlaying) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Flips the player's current play-when-ready state.
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                mPlayer.setPlayWhenReady(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                mPlayer.setPlayWhenReady(false);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only playback that was started before is resumed; nothing starts here for the first
        // time.
        if (mPlayer != null && mPlaying) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null && mPlaying) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop is called only after a successful play; the player reference is then dropped, so
        // later playContent or key calls do nothing until a new view is created.
        if (mPlayer != null && mPlaying) {
            mPlayer.stop();
        }
        mPlaying = false;
        mPlayer = null;
    }

    /**
     * Implemented by the parent fragment; destroy receives the player's wrapper view and this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void destroy(View view, Fragment fragment);
    }
}
