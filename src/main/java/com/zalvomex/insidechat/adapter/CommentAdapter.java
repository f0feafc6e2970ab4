/*
 * Binds chat messages to comment rows and keeps the message list in step with the view. Callers
 * add a new message at the bottom or an older one at the top with addData, append a batch with
 * addAllData, and clear a row's pending fade with messageDelivered. Binding position 0 drives
 * paging: it calls fetchData on the RecyclerListener. Older messages then added at the top create
 * a new top item, and binding that item asks for the next page.
 */
package com.zalvomex.insidechat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.callback.RecyclerListener;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.List;

/**
 * Comments of a channel, oldest at the top. Showing the top item asks the listener for the older
 * page, once per top message. Messages still waiting for delivery are drawn faded.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * The caller's list is changed in place by addData and addAllData, so the caller and the
     * adapter share one list object.
     */
    private final List<SNSMessage> messages;
    private final Context context;
    private final User me;
    private final List<User> activeUsers;
    private final RecyclerListener listener;
    // Top message a page was already asked for
    private SNSMessage requestedFor;

    public CommentAdapter(List<SNSMessage> messages, Context context, User me, List<User> activeUsers, RecyclerListener listener) {
        this.messages = messages;
        this.context = context;
        this.me = me;
        this.activeUsers = activeUsers;
        this.listener = listener;
    }

    /**
     * @param atBottom true for a new message (bottom), false for an older one (top)
     */
    public void addData(SNSMessage message, boolean atBottom) {
        if (atBottom) {
            messages.add(message);
            notifyItemInserted(messages.size() - 1);
        } else {
            // Every existing row moves down one place. The new row at 0 is then bound and may ask
            // for the next older page.
            messages.add(0, message);
            notifyItemInserted(0);
        }
    }

    public void addAllData(List<SNSMessage> data) {
        messages.addAll(data);
        // Appends at the end and rebinds every row. Rebinding position 0 does not ask again for a
        // page already requested for the same top message.
        notifyDataSetChanged();
    }

    /**
     * Clears the pending mark of the shown message that matches the delivered one (same sender
     * and date).
     */
    public void messageDelivered(SNSMessage delivered) {
        // Scans from the bottom, where addData(…, true) puts new messages, and stops at the first
        // match. Two pending messages from the same sender with the same date therefore need two
        // calls.
        for (int i = messages.size() - 1; i >= 0; i--) {
            SNSMessage m = messages.get(i);
            if (m.isWaitingDelivery() && m.getDate() == delivered.getDate() && TextUtils.equals(m.getFromId(), delivered.getFromId())) {
                m.setWaitingDelivery(false);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        SNSMessage message = messages.get(position);
        holder.name.setText(message.getFromName());
        holder.text.setText(message.getMessage());
        // Rows still pending are drawn at half opacity.
        holder.itemView.setAlpha(message.isWaitingDelivery() ? 0.5f : 1f);
        // A text drawable of the name is set first. A row with no image, or whose image is still
        // loading, then never shows an avatar left on a recycled holder.
        holder.avatar.setImageDrawable(BaseUtils.createTextDrawable(message.getFromName()));
        if (!TextUtils.isEmpty(message.getFromImage())) {
            Picasso.get().load(message.getFromImage()).into(holder.avatar);
        }
        holder.online.setVisibility(isActive(message.getFromId()) ? View.VISIBLE : View.GONE);
        // Tapping another user's comment opens a chat with them
        boolean mine = me != null && TextUtils.equals(me.getId(), message.getFromId());
        // Your own messages get a null listener, which also removes one left on a recycled holder.
        // The position is read at click time, so a row shifted by later inserts reports where it
        // is now.
        View.OnClickListener click = mine ? null : v -> listener.onItemClick(v, holder.getAdapterPosition(), message);
        holder.avatar.setOnClickListener(click);
        holder.name.setOnClickListener(click);

        // The reference check makes the fetch run once per top message. Example: A is bound at 0
        // and fetches; an older B is added at 0 and bound, so it fetches; rebinding B at 0 later
        // does not fetch again. A null listener turns paging off.
        if (position == 0 && requestedFor != message && listener != null) {
            requestedFor = message;
            listener.fetchData(message);
        }
    }

    private boolean isActive(String userId) {
        // With no user list or no sender id, the sender is not shown as online. Otherwise this is
        // a linear scan by id.
        if (activeUsers == null || userId == null) return false;
        for (User user : activeUsers) {
            if (userId.equals(user.getId())) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the four child views, looked up once per inflated row.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final View online;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.comment_avatar);
            name = itemView.findViewById(R.id.comment_name);
            text = itemView.findViewById(R.id.comment_text);
            online = itemView.findViewById(R.id.comment_online);
        }
    }
}
