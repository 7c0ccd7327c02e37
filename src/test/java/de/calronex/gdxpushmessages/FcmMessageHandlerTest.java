/*
 * Checks that each message the push handler receives goes out as one FCM_BROADCAST broadcast, with
 * the message's "payload" string copied into the FCM_DATA extra. Robolectric runs a real service
 * instance, and the test reads back the broadcasts that the application recorded.
 */
package de.calronex.gdxpushmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageHandlerTest {

    @Test
    public void rebroadcastsPayloadAsFcmData() {
        // create() runs the service's onCreate, so the handler has its context before any message
        // is handed to it.
        FcmMessageHandler handler = Robolectric.buildService(FcmMessageHandler.class).create().get();
        Bundle data = new Bundle();
        data.putString("payload", "{\"coins\":50}");
        handler.onMessageReceived(new RemoteMessage(data));
        handler.onMessageReceived(new RemoteMessage(new Bundle()));

        // Broadcasts come back in send order, so index 0 is the payload message and index 1 the
        // empty one.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("FCM_BROADCAST", sent.get(0).getAction());
        assertEquals("{\"coins\":50}", sent.get(0).getStringExtra("FCM_DATA"));
        // without a payload the broadcast still goes out, with no data
        assertEquals("FCM_BROADCAST", sent.get(1).getAction());
        assertNull(sent.get(1).getStringExtra("FCM_DATA"));
    }
}
