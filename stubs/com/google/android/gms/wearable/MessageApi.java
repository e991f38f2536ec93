package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' MessageApi: a message goes to the node's onMessageReceived on the
 * main thread; the result says whether that node was connected.
 */
public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult {
        Status getStatus();
    }

    /** Play services' code for a node that is not connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        final String path, byte[] data) {
        final WearableListenerService node = WearableListenerService.NODES.get(nodeId);
        if (node != null) {
            // The event carries only the path, so the data bytes never reach the node, unlike Play
            // services, where getData returns them.
            new Handler(Looper.getMainLooper()).post(() -> node.onMessageReceived(() -> path));
        }
        final Status status = new Status(node != null ? 0 : TARGET_NODE_NOT_CONNECTED);
        return new PendingResult<SendMessageResult>(() -> status);
    }
}
