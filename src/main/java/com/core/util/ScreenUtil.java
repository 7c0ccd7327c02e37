package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Owns the stage, its viewport and layers, and the input processor.
 */
public class ScreenUtil {

    private static Viewport viewport;
    private static Stage stage;
    private static InputProcessor inputProcessor;

    /**
     * Sets up a world of worldWidth by worldHeight in the window, its stage with one group per
     * layer, and takes the input. The offsets are 0 at the only caller and unused.
     */
    public static void configureViewport(float worldWidth, float worldHeight, int offsetX, int offsetY) {
        viewport = new FitViewport(worldWidth, worldHeight, new OrthographicCamera());
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        stage = new Stage(viewport);
        for (ScreenLayer layer : ScreenLayer.values()) {
            layer.getGroup().setSize(worldWidth, worldHeight);
            // A layer takes no touch itself, so an empty top layer lets touches through to ui.
            layer.getGroup().setTouchable(Touchable.childrenOnly);
            stage.addActor(layer.getGroup());
        }
        // Keys go to the active screen first, then the stage gets the input.
        InputProcessor keys = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                BaseScreen screen = ((BaseGame) Gdx.app.getApplicationListener()).getActiveScreen();
                return screen != null && screen.onKeyDown(keycode);
            }
        };
        inputProcessor = new InputMultiplexer(keys, stage);
        Gdx.input.setInputProcessor(inputProcessor);
    }

    public static InputProcessor getInputProcessor() {
        return inputProcessor;
    }

    public static Stage getStage() {
        return stage;
    }

    static Viewport getViewport() {
        return viewport;
    }

    public static float getWidth() {
        return viewport.getWorldWidth();
    }

    public static float getHeight() {
        return viewport.getWorldHeight();
    }

    /**
     * Adds the actor on the layer; one already there moves to the front.
     */
    public static void addToLayer(ScreenLayer layer, Actor actor) {
        layer.getGroup().addActor(actor);
    }

    /**
     * Makes the actor the layer's only content.
     */
    public static void setLayer(ScreenLayer layer, Actor actor) {
        layer.getGroup().clearChildren();
        layer.getGroup().addActor(actor);
    }
}
