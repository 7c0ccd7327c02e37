package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

/**
 * A screen drawn through the ScreenUtil stage. prepare() runs each time it becomes active, before
 * show().
 */
public abstract class BaseScreen implements Screen {

    public abstract void prepare();

    /**
     * Per-frame logic, run by render() before the stage acts.
     */
    public void update() {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        update();
        ScreenUtil.getStage().act(delta);
        ScreenUtil.getStage().draw();
    }

    @Override
    public void resize(int width, int height) {
        ScreenUtil.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public void refresh() {
    }

    /**
     * Called for each key pressed while this screen is active; true when handled.
     */
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    /**
     * The name is not kept: nothing reads it.
     */
    public void setScreenName(String screenName) {
    }

    /**
     * Makes the given screen the active one.
     */
    public void switchScreen(BaseScreen screen) {
        ((BaseGame) Gdx.app.getApplicationListener()).setScreen(screen);
    }
}
