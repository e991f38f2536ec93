package com.google.android.gms.wearable;

/** Stand-in for Play services' Node: a connected listener service. */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
