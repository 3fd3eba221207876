/*
 * Immutable set of the allowed chirp operations plus two flags; the default grants all of them and
 * the denied one grants none.
 */
package io.chirp.sdk.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the API allows this app: the chirp operations ("say", "hear"), analytics and setting the
 * protocol.
 */
public class PermissionsData {

    private final List<String> chirps;
    private final boolean analytics;
    private final boolean setProtocol;

    public PermissionsData(List<String> chirps, boolean analytics, boolean setProtocol) {
        // The list is kept as passed, not copied; the default's Arrays.asList list is fixed-size.
        this.chirps = chirps;
        this.analytics = analytics;
        this.setProtocol = setProtocol;
    }

    public static PermissionsData getDefaultPermissionsData() {
        return new PermissionsData(Arrays.asList("say", "hear"), true, true);
    }

    public static PermissionsData getDeniedPermissionsData() {
        return new PermissionsData(new ArrayList<String>(), false, false);
    }

    public boolean hasChirpsPermission(String operation) {
        // A null list grants nothing, and matching is exact and case-sensitive, so "Say" does not
        // match "say".
        return chirps != null && chirps.contains(operation);
    }

    public boolean hasAnalyticsPermission() {
        return analytics;
    }

    public boolean hasSetProtocolPermission() {
        return setProtocol;
    }
}
