/*
 * Shows one poll and sends the viewer's vote. loadPoll fills the question and builds one answer
 * button per option, and each button's tap goes to vote. vote locks all the buttons and sends the
 * choice to the server. Whether the call succeeds, fails or is refused, close runs next: it asks
 * the hosting screen to hide the poll when that screen implements OnFragmentInteractionListener,
 * and otherwise sets the view to GONE. The close button in the layout calls close without voting.
 */
package com.garrilin.streannott.campaign.inside_poll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.campaign.inside_poll.model.PollAnswer;
import com.garrilin.streannott.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a poll campaign: the question and one button per answer. A tap sends the vote to the
 * server, then the poll closes: through the screen's OnFragmentInteractionListener when it has
 * one, otherwise the view hides itself.
 */
public class PollView extends FrameLayout {

    private static final String TAG = "PollView";
    // Application key of the calls made without a signed-in session, as the other campaign calls
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Filled by loadPoll; vote and close only read the view tree.
     */
    private final TextView mQuestion;
    /**
     * Holds only the answer buttons, so vote can disable every child here without touching other
     * controls.
     */
    private final LinearLayout mAnswers;

    public interface OnFragmentInteractionListener {
        void hidePoll();
    }

    public PollView(@NonNull Context context) {
        this(context, null);
    }

    public PollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_poll, this, true);
        mQuestion = findViewById(R.id.poll_question);
        mAnswers = findViewById(R.id.poll_answers);
        // Closing this way sends no vote.
        findViewById(R.id.poll_close).setOnClickListener(v -> close());
    }

    public void loadPoll(Poll poll) {
        mQuestion.setText(poll.getQuestion());
        // Clears the buttons of a poll loaded earlier, so calling loadPoll again replaces the
        // answers instead of adding to them.
        mAnswers.removeAllViews();
        // A poll with a null answer list shows its question and no buttons.
        if (poll.getAnswers() == null) return;
        for (PollAnswer answer : poll.getAnswers()) {
            Button button = new Button(getContext());
            button.setText(answer.getText());
            // Each listener keeps its own poll and answer, so the tap sends the ids of the option
            // that was shown.
            button.setOnClickListener(v -> vote(poll, answer));
            mAnswers.addView(button);
        }
    }

    private void vote(Poll poll, PollAnswer answer) {
        // Disables every answer before the request goes out, so a second tap cannot send another
        // vote while the first is still pending.
        for (int i = 0; i < mAnswers.getChildCount(); i++) {
            mAnswers.getChildAt(i).setEnabled(false);
        }
        // enqueue runs the call in the background; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, where touching the view is allowed.
        AppController.getInstance().getApiInterface().votePoll(API_KEY, poll.getId(), answer.getId()).enqueue(new Callback<Poll>() {
            @Override
            public void onResponse(Call<Poll> call, Response<Poll> response) {
                if (!response.isSuccessful()) {
                    Logger.log(TAG + " vote refused " + response.code());
                }
                // A refused vote is only logged; the poll closes anyway, so the disabled buttons
                // are never left on screen.
                close();
            }

            @Override
            public void onFailure(Call<Poll> call, Throwable t) {
                Logger.logError(TAG + " vote", t);
                close();
            }
        });
    }

    private void close() {
        // The view's context is normally the hosting Activity; when it implements the listener, it
        // decides how the poll goes away.
        if (getContext() instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) getContext()).hidePoll();
        } else {
            setVisibility(GONE);
        }
    }
}
