/*
 * Opens a 450 x 800 window capped at 60 frames per second and runs the game with the desktop
 * platform services.
 */
package com.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait desktop window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bubble Shooter");
        config.setWindowedMode(450, 800);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new MainGame(new DesktopPlatform()), config);
    }
}
