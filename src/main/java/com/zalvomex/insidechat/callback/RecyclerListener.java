package com.zalvomex.insidechat.callback;

import android.view.View;

import com.zalvomex.insidechat.model.SNSMessage;

/**
 * Item clicks of the comment list, and the request for the page older than the given message.
 */
public interface RecyclerListener {

    void onItemClick(View view, int position, Object object);

    void fetchData(SNSMessage next);
}
