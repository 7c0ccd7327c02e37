/*
 * Receives Firebase Cloud Messaging messages and rebroadcasts the "payload" data value inside the
 * app through LocalBroadcastManager, under the action "FCM_BROADCAST" with the extra "FCM_DATA".
 */
package de.calronex.gdxpushmessages;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FcmMessageHandler extends FirebaseMessagingService {

    private LocalBroadcastManager broadcaster;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stays null when the message has no payload key, and a broadcast is still sent with a
        // null extra.
        String data = null;

        if (remoteMessage.getData().containsKey("payload")) {
            data = remoteMessage.getData().get("payload");
        }

        broadcastPayload(data);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster is created when the service starts, before any message reaches
        // onMessageReceived.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    protected void broadcastPayload(String payload) {
        Intent intent = new Intent("FCM_BROADCAST");
        intent.putExtra("FCM_DATA", payload);
        broadcaster.sendBroadcast(intent);
    }
}
