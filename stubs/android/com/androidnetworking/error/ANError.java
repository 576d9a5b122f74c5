// Stand-in for Fast Android Networking: why a request failed (no connection, an HTTP error status,
// or a body that is not a JSON object).
package com.androidnetworking.error;

public class ANError extends Exception {
    /** The request never got a response (I/O failure, bad URL). */
    public static final String CONNECTION_ERROR = "connectionError";
    /** The server answered with a status outside 200-299. */
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    /** The body could not be parsed. */
    public static final String PARSE_ERROR = "parseError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /**
     * @param errorCode   HTTP status, or 0 without a response
     * @param errorBody   response body text, or null without a response
     * @param errorDetail one of the constants above
     */
    public ANError(String message, int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        return "ANError{detail=" + errorDetail + ", code=" + errorCode + ", message=" + getMessage()
                + ", body=" + errorBody + "}";
    }
}
