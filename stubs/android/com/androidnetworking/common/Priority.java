// Stand-in for Fast Android Networking: request priority. Recorded on the request only; OkHttp's
// dispatcher runs calls in the order they are enqueued.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
