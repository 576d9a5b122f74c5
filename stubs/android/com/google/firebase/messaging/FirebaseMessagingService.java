// Stand-in for Firebase Cloud Messaging: a plain Service that cannot be bound; nothing arrives from a server,
// so a message is delivered by calling onMessageReceived(RemoteMessage) on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message delivered to this service. Does nothing by default. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
