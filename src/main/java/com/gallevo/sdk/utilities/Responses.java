/*
 * Groups response holders; MessageResponse pairs a status code with an optional parsed server
 * message.
 */
package com.gallevo.sdk.utilities;

import com.gallevo.sdk.data.ServerMessage;

public final class Responses {
    public static final class MessageResponse {
        public int statusCode;
        public ServerMessage payload;
    }
}
