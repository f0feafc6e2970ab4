package com.zalvomex.insidechat.callback;

import com.zalvomex.insidechat.model.SNSMessage;

/**
 * Result of publishing a message; may be called off the main thread.
 */
public interface MessageCallback {

    void delivered(SNSMessage message);

    void error();
}
