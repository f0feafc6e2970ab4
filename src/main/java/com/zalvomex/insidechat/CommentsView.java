/*
 * Shows a channel's comment feed inside a FrameLayout. It inflates its own layout, loads comment
 * history through CommentsTask on a Volley queue into a CommentAdapter, and publishes new comments
 * to an SNS topic through AWSManager. A host must call populateViews after construction, because
 * that call stores the channel, reseller and user data and builds the adapter that the fetch, send
 * and scroll paths use. Older pages are requested when the adapter asks through fetchData. Publish
 * results are posted to a main-looper handler before they touch any views.
 */
package com.zalvomex.insidechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalvomex.insidechat.adapter.CommentAdapter;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.task.CommentsTask;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class CommentsView extends FrameLayout {

    private User userData;
    private ImageView adImage;
    private String reseller_arn;
    private String channel_id;
    private RecyclerView recyclerComments;
    private ImageView moreBtn;
    private EditText editTextComment;
    /**
     * Set by populateViews and used when a comment row is tapped, to open a chat with that
     * comment's sender.
     */
    private ViewInteractionCallback callback;
    private Button newMsgBtn;
    private List<User> activeUsers;
    private final Context context;
    /**
     * Handler on the main looper, used to move publish callbacks onto the UI thread before they
     * touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView welcomeMessage;
    private RequestQueue mRequestQueue;
    private static final String TAG = "CommentsView";
    private CommentAdapter adapter;
    /**
     * True while the view is in a window; publish callbacks check it and drop their result when it
     * is false.
     */
    private boolean attached;
    private static final int MAX_RETRIES = 3;
    /**
     * Counts consecutive fetch failures, is shared by every fetch, and is reset to zero only by a
     * successful response. With MAX_RETRIES at 3, a failing request is tried four times: the
     * checks see 0, 1 and 2 and retry, then see 3 and stop.
     */
    private int retries;

    public CommentsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommentsView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    public CommentsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor, so the children and the request queue exist before
     * populateViews is called. Inflating with attachToRoot true places the layout inside this
     * FrameLayout, which is why findViewById on this view finds the children.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(){
        Log.d(TAG, "init: ");
        mRequestQueue = Volley.newRequestQueue(context);
        LayoutInflater.from(context).inflate(R.layout.view_comments, this, true);
        recyclerComments = findViewById(R.id.comments_recycler);
        editTextComment = findViewById(R.id.comment_et);
        moreBtn = findViewById(R.id.comments_more);
        adImage = findViewById(R.id.comments_ad);
        newMsgBtn = findViewById(R.id.comments_new_msg);
        welcomeMessage = findViewById(R.id.welcome_message);
        recyclerComments.setLayoutManager(new LinearLayoutManager(getContext()));
        //Set Listeners
        setListeners();
        // Any focus change in the window's view tree schedules a scroll to the newest comment.
        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                scrollToLastMsg();
            }
        });
        // Touching the list hides the soft keyboard for the focused child. Returning false leaves
        // the touch unconsumed, so the list still scrolls and its rows still get clicks.
        recyclerComments.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch: ");
                BaseUtils.hideKeyboard(context, getFocusedChild());
                return false;
            }
        });
    }

    /**
     * The fields are stored before populateComments runs, because the adapter, the fetch and the
     * send paths all read them. Each call builds a new empty adapter and starts a fresh first-page
     * fetch.
     */
    public void populateViews(@NonNull String reseller_arn, @NonNull String channel_id, @NonNull User userData, List<User> activeUsers, @NonNull ViewInteractionCallback callback){
        Log.d(TAG, "populateViews: ");
        this.reseller_arn = reseller_arn;
        this.channel_id = channel_id;
        this.userData = userData;
        this.callback = callback;
        this.activeUsers = activeUsers;
        //Show an ad image
        showAd();
        // EmojiCompat is initialised from the bundled config before the adapter is created.
        EmojiCompat.init(new BundledEmojiCompatConfig(context));
        //Populate comments
        populateComments();
    }

    public void addComment(SNSMessage message){
        if(adapter != null){
            adapter.addData(message, true);
            scrollToLastMsg();
        }
        // The welcome text is hidden and the list shown even when no adapter exists yet.
        welcomeMessage.setVisibility(View.GONE);
        recyclerComments.setVisibility(VISIBLE);
    }

    private void showAd(){
        if(adImage == null) return;
    }

    /**
     * Replaces the list's adapter with one backed by an empty list, then requests the first page
     * with a null cursor. The adapter routes row taps and paging requests back into this view.
     */
    private void populateComments(){
        Log.d(TAG, "populateComments: ");
        if(recyclerComments == null) return;
        List<SNSMessage> messages = new LinkedList<>();
        adapter = new CommentAdapter(messages, getContext(), userData,
                activeUsers,
                new RecyclerListener() {
                    @Override
                    public void onItemClick(View view, int position, Object object) {
                        // Builds a User from the sender fields of the tapped comment and hands it
                        // to the host.
                        if (object instanceof SNSMessage) {
                            SNSMessage message = (SNSMessage) object;
                            User user = new User();
                            user.setUsername(message.getFromName());
                            user.setId(message.getFromId());
                            user.setImage(message.getFromImage());
                            callback.openChat(user);
                        }
                    }
                    @Override
                    public void fetchData(SNSMessage nextMsg) {
                        // The message the adapter supplies is passed as the cursor, so the task
                        // fetches an older page instead of the first one.
                        fetchComments(channel_id, nextMsg);
                    }
                });
        recyclerComments.setAdapter(adapter);
        fetchComments(channel_id, null);
    }

    /**
     * A null nextMsg marks the initial load and a non-null one an older page; onResponse merges
     * the two cases into the adapter differently.
     */
    private void fetchComments(String channel_id, SNSMessage nextMsg){
        Log.d(TAG, "fetchComments: ");
        CommentsTask task = new CommentsTask(context, new CommentsTask.CommentsTaskInterface() {
            @Override
            public void onResponse(List<Message> originalMessages) {
                // A success ends the failure streak, so later failures get the full retry budget
                // again.
                retries = 0;
                List<SNSMessage> messages = new LinkedList<>();
                // Only paged results go through BaseUtils.switchMessages.
                if(nextMsg != null){
                    originalMessages = BaseUtils.switchMessages(originalMessages);
                }
                // An empty page changes nothing, so for an empty channel the welcome message stays
                // visible.
                if(originalMessages.size() != 0){
                    if(recyclerComments.getVisibility() != VISIBLE){
                        recyclerComments.setVisibility(VISIBLE);
                    }
                    welcomeMessage.setVisibility(GONE);
                    for (Message message : originalMessages) {
                        // Messages without a sender id or name are dropped and never reach the
                        // adapter.
                        if(!TextUtils.isEmpty(message.getFromId()) && !TextUtils.isEmpty(message.getFromName())) {
                            SNSMessage msg = new SNSMessage(message);
                            msg.setWaitingDelivery(false);
                            messages.add(msg);
                            //If its nextMsg then add to the current adapter
                            if(nextMsg != null){
                                // Paged messages are added one at a time with false, whereas
                                // addComment passes true for a newly sent comment.
                                adapter.addData(msg, false);
                            }
                        }
                    }
                    // On the initial load, the kept messages are sorted with
                    // BaseUtils.sortMessages, added in one call, and followed by a scroll to the
                    // newest.
                    if(nextMsg == null){
                        //Initial load: add all data sorted
                        adapter.addAllData(BaseUtils.sortMessages(messages));
                        scrollToLastMsg();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The error leaves the views untouched, and once the retries run out the user is
                // shown nothing.
                Log.d(TAG, "onError: " + error);
                // Retries with the same channel and cursor, at most MAX_RETRIES times in a row.
                if (retries++ < MAX_RETRIES) fetchComments(channel_id, nextMsg);
            }
        });
        task.getComments(mRequestQueue, channel_id, nextMsg);
    }

    private void setListeners(){
        Log.d(TAG, "setListeners: ");
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tag on moreBtn is the send switch: the click handler sends only while the
                // tag is non-null. Typed text sets the tag, and clearing the field sets it back to
                // null.
                if(s.length() > 0){
                    moreBtn.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.send));
                    moreBtn.setTag(context.getString(R.string.send));
                }else{
                    moreBtn.setTag(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 1 = downwards
                if(!(recyclerView.canScrollVertically(1))){
                    newMsgBtn.setVisibility(View.GONE);
                }
            }
        });

        newMsgBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToLastMsg();
                newMsgBtn.setVisibility(View.GONE);
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs both the set tag and non-empty text; whitespace-only text still
                // counts as non-empty.
                if(moreBtn.getTag() != null){
                    if(!TextUtils.isEmpty(editTextComment.getText().toString())){
                        // The message goes to a fixed SNS topic. createMessage also sends the log
                        // broadcast, so that broadcast goes out even when publishing later fails.
                        AWSManager.publishToSNSTopic("arn:aws:sns:us-east-1:<AWS_ACCOUNT_ID>:inside-chat-core-topic", createMessage(editTextComment.getText().toString()), new MessageCallback() {
                            @Override
                            public void delivered(SNSMessage message) {
                                // Posting to the main-looper handler makes addComment and the
                                // Toast run on the UI thread, whichever thread calls back. Results
                                // are dropped if the view has left its window.
                                if(isAttached()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addComment(message);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void error() {
                                if(isAttached()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.message_not_delivered), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                        // The field is cleared right after the publish call, without waiting for
                        // delivery, and the text watcher then resets the tag.
                        editTextComment.setText("");
                    }
                }
            }
        });

        editTextComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send action reuses the button's click path, so the same checks
                // apply, and then hides the keyboard. It returns true for send and false for every
                // other action, which is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    moreBtn.performClick();
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Both gaining and losing focus on the input schedule a scroll to the newest comment.
        editTextComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onWindowFocusChanged(true);
                scrollToLastMsg();
            }
        });
    }

    /**
     * Builds an outgoing comment from the stored user and channel, with no single recipient and a
     * channel topic as its only extra topic; for channel 42 that topic is "ch_42". The message is
     * flagged as waiting for delivery and stamped with the current time in milliseconds.
     */
    private SNSMessage createMessage(String msg){
        SNSMessage message = new SNSMessage();
        message.setMessage(msg);
        message.setFromId(userData.getId());
        message.setFromImage(userData.getImage());
        message.setFromName(userData.getUsername());
        message.setOtherTopics(Collections.singletonList("ch_" + channel_id));
        message.setTo(null);
        message.setChannelId(channel_id);
        message.setWaitingDelivery(true);
        message.setDate(System.currentTimeMillis());
        message.setResellerTopicArn(reseller_arn);
        sendLogBroadcast();
        return message;
    }

    /**
     * Broadcasts, with the action taken from the inside_chat string resource, SendComment set to
     * true and the channel id; this runs each time createMessage builds a message.
     */
    private void sendLogBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("SendComment", true);
        intent.putExtra("id", channel_id);
        intent.setAction(context.getString(R.string.inside_chat));
        context.sendBroadcast(intent);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Marks the comment as delivered in the adapter and makes sure the list, not the welcome text,
     * is showing.
     */
    public void delivered(SNSMessage mMessage) {
        welcomeMessage.setVisibility(GONE);
        recyclerComments.setVisibility(VISIBLE);
        if (adapter != null) {
            adapter.messageDelivered(mMessage);
        }
    }

    /**
     * The scroll runs 500 ms later and reads the item count at that time, so comments added in the
     * meantime are included. With 10 items it scrolls to position 9; with no adapter or no items
     * it does nothing.
     */
    public void scrollToLastMsg(){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    if(adapter.getItemCount() > 0) {
                        recyclerComments.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        }, 500);
    }

    /**
     * Implemented by the host to open a chat with the given user.
     */
    public interface ViewInteractionCallback{
        void openChat(User user);
    }

    /**
     * Keeps the attached flag in step with the window so publish callbacks can read it.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow: ");
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        attached = false;
    }
}
