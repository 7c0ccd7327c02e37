package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for androidx LocalBroadcastManager (the library is not available as a jar): each
 * broadcast is handed on to the application context's Context.sendBroadcast.
 */
public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new LocalBroadcastManager(app != null ? app : context);
        }
        return instance;
    }

    public boolean sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
        return true;
    }
}
