/*
 * Immutable result of authentication as AuthenticateConverter builds it: the access token, what
 * the app is permitted and the diagnostic level, with no setters.
 */
package io.chirp.sdk.entity;

/**
 * What a successful authentication gives.
 */
public class AuthenticateData {

    /**
     * Built from token and expires_at; its validity depends on the current time.
     */
    private final AccessToken accessToken;
    private final PermissionsData permissionsData;
    private final int diagnosticLevel;

    public AuthenticateData(AccessToken accessToken, PermissionsData permissionsData, int diagnosticLevel) {
        this.accessToken = accessToken;
        this.permissionsData = permissionsData;
        this.diagnosticLevel = diagnosticLevel;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public PermissionsData getPermissionsData() {
        return permissionsData;
    }

    public int getDiagnosticLevel() {
        return diagnosticLevel;
    }
}
