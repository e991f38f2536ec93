package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' NodeApi: the listener services created in this app, other than the
 * client's own service.
 */
public class NodeApi {
    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    /**
     * Unlike Play services, which reports connected devices, this scans in-process listener
     * services before returning.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<>();
        for (Map.Entry<String, WearableListenerService> node : WearableListenerService.NODES.entrySet()) {
            Context context = client.getContext();
            if (node.getValue() != context && node.getValue().getApplication() == context.getApplicationContext()) {
                nodes.add(new Node(node.getKey()));
            }
        }
        return new PendingResult<GetConnectedNodesResult>(() -> nodes);
    }
}
