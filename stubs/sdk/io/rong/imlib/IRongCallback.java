// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Send callbacks, called on the main looper.
 */
public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }
}
