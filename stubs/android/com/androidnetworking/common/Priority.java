// Stand-in for Fast Android Networking: request priority. Not kept; OkHttp's dispatcher runs calls
// in the order they are enqueued.
package com.androidnetworking.common;

public enum Priority {
    IMMEDIATE
}
