// Stand-in for Fast Android Networking: why a request failed (no connection, an HTTP error status,
// or a body that is not a JSON object).
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
