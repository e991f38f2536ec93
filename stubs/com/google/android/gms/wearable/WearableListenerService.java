package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Play services' WearableListenerService. Messages are routed in this process: while
 * a listener service is created it is a connected node, named by its class.
 */
public class WearableListenerService extends Service {
    static final Map<String, WearableListenerService> NODES = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        NODES.put(getClass().getName(), this);
    }

    @Override
    public void onDestroy() {
        NODES.remove(getClass().getName(), this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // There is no binder here, while Play services binds to this service to deliver its
        // events.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
