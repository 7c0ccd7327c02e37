package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Receives the actions that HudRoot sends to a registered handler. The sender is the bound actor
 * for a click, and null for an action sent with HudRoot.sendEvent.
 */
public interface HudListener {
    boolean onEvent(Actor sender, String action, int intValue, Object objValue);
}
