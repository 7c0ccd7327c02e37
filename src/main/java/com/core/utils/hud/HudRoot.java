package com.core.utils.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The top group of the HUD. Besides the name registry it inherits (register, find, addAligned),
 * it keeps the handlers that popups and screens register, and sends actions to them, either
 * directly or from a click on a bound actor.
 */
public class HudRoot extends AlignedGroup {
    private final ObjectMap<String, HudListener> handlers = new ObjectMap<String, HudListener>();

    public HudRoot(float width, float height) {
        super(width, height);
    }

    public void registerHandler(String name, HudListener listener) {
        handlers.put(name, listener);
    }

    /**
     * A handler that nobody registered is ignored.
     */
    public void sendEvent(String handler, String action, int intValue, Object objValue) {
        HudListener listener = handlers.get(handler);
        if (listener != null) {
            listener.onEvent(null, action, intValue, objValue);
        }
    }

    /**
     * The actor is looked up now and the handler on each click; the clicked actor is the sender.
     */
    public void bindClick(String path, final String handler, final String action, final int intValue, final Object objValue) {
        final Actor actor = find(path, Actor.class);
        if (actor == null) {
            Gdx.app.error("HudRoot", "Nothing to bind at " + path);
            return;
        }
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                HudListener listener = handlers.get(handler);
                if (listener != null) {
                    listener.onEvent(actor, action, intValue, objValue);
                }
            }
        });
    }
}
