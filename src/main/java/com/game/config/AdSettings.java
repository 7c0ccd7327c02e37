package com.game.config;

import com.game.MainGame;

/**
 * Ad settings, read from the platform store like GameConfig; the default is used when the key is absent.
 */
public class AdSettings {

    /**
     * An interstitial is shown only once more levels than this have been started.
     */
    public static int interstitialThreshold() {
        return MainGame.getPlatform().getConfigInt("interstitialThreshold", 1);
    }
}
