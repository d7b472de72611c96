package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.ServerMessage;

public final class AuthResult {
    public ServerMessage payload;
    public int statusCode;
    public boolean fromNetwork = false;

    public AuthResult(ServerMessage payload, int statusCode) {
        this.payload = payload;
        this.statusCode = statusCode;
    }

    /**
     * Equal when the status codes match and the payloads are both null or equal. fromNetwork is
     * ignored, so a result with it set equals one without.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof AuthResult) {
            AuthResult other = (AuthResult)object;
            if (payload == null) {
                return statusCode == other.statusCode && other.payload == null;
            }
            return statusCode == other.statusCode && payload.equals(other.payload);
        } else {
            return false;
        }
    }
}
