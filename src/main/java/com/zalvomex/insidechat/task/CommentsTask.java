/*
 * Builds one Volley GET for a channel's comments and reports the result through the callback given
 * at construction. The URL starts with the server base address from BaseUtils, the Authorization
 * header carries the token AuthTask last stored, and the caller supplies the queue. Failures go
 * straight to onError.
 */
package com.zalvomex.insidechat.task;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.model.Message;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a page of a channel's comments: GET channels/{channelId}/comments, with before=<date of
 * the oldest shown message> for older pages. A page comes oldest first.
 */
public class CommentsTask {

    private static final String TAG = "CommentsTask";

    private final Context context;
    private final CommentsTaskInterface callback;

    public interface CommentsTaskInterface {
        void onResponse(List<Message> messages);

        void onError(VolleyError error);
    }

    public CommentsTask(Context context, CommentsTaskInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * A null next omits before and asks for the first page; otherwise that message's date is
     * appended as plain digits, e.g. comments?before=12345.
     */
    public void getComments(RequestQueue queue, String channelId, SNSMessage next) {
        // Uri.encode percent-escapes the channel id, so an id holding a slash or space stays a
        // single path segment.
        String url = BaseUtils.getChatUrl(context) + "channels/" + Uri.encode(channelId) + "/comments";
        if (next != null) {
            url += "?before=" + next.getDate();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    List<Message> messages = new Gson().fromJson(response, new TypeToken<List<Message>>() {
                    }.getType());
                    // An empty body parses to null, which is swapped here for an empty list, so
                    // onResponse never receives null.
                    callback.onResponse(messages != null ? messages : new ArrayList<>());
                },
                callback::onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Read when Volley sends the request, so a token obtained after construction is
                // still used; with no token the header is left out.
                if (AuthTask.getAccessToken() != null) {
                    headers.put("Authorization", AuthTask.getAccessToken());
                }
                return headers;
            }
        };
        queue.add(request);
    }
}
