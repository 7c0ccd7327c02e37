package com.core.util;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

/**
 * A Game whose screens are prepared before they are shown.
 */
public abstract class BaseGame extends Game {

    public BaseScreen getActiveScreen() {
        return (BaseScreen) screen;
    }

    /**
     * Hides the outgoing screen, then runs prepare() and show() on the new one. A screen may
     * switch again from inside its show().
     */
    @Override
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.hide();
        }
        this.screen = screen;
        if (screen != null) {
            ((BaseScreen) screen).prepare();
            screen.show();
            screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }
}
