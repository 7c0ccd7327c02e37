/*
 * Exposes gameplay, reward, level-gate and ad settings as static getters. Each getter reads the
 * platform config on every call and falls back to a hard-coded default when the key is absent.
 * Nothing is cached, so a changed config value takes effect the next time its getter is called.
 * The key looked up is the string literal, which does not always match the method name, so
 * renaming a method leaves its key unchanged.
 */
package com.game.board;

import com.game.MainGame;

public class GameConfig {

    public static int getDistanceShooterBoard(){
        return MainGame.getPlatform().getConfigInt("distanceShooterBoard", 150);
    }
    public static int getBallScore() {
        return MainGame.getPlatform().getConfigInt("getBallScore", 150);
    }

    public static int getBallShootSpeed(){
        return MainGame.getPlatform().getConfigInt("getBallShootSpeed", 2600);
    }

    public static float getDelayDestroyBall(){
        // The value is stored in milliseconds and returned in seconds: the default 250 becomes
        // 0.25F, the base delay the pop animations start from.
        return MainGame.getPlatform().getConfigInt("getDelayDestroyBall", 250) / 1000.0F;
    }

    public static int getDelayHandsFree(){
        return MainGame.getPlatform().getConfigInt("getDelayHandsFree", 5);
    }
    public static int getDelayNeighbourDestroy(){
        return MainGame.getPlatform().getConfigInt("delayNeighbourDestroy", 70);
    }

    public static int getDelayRowDestroy(){
        return MainGame.getPlatform().getConfigInt("delayRowDestroy", 70);
    }

    public static int getGenerateBallType(){
        return MainGame.getPlatform().getConfigInt("getGenerateBallType", 3);
    }

    public static String getItemDto(){
        return MainGame.getPlatform().getConfigString("getItemDto", "");
    }

    public static int getLevelAdsVictory(){
        return MainGame.getPlatform().getConfigInt("getLevelAdsVictory", 4);
    }

    public static int getLevelUnlockDaily(){
        return MainGame.getPlatform().getConfigInt("getLevelUnlockDaily", 8);
    }

    public static int getLevelUnlockWheel() {
        return MainGame.getPlatform().getConfigInt("getLevelUnlockWheel", 9);
    }

    public static int getMoneyAds(){
        return MainGame.getPlatform().getConfigInt("getMoneyAds", 200);
    }

    public static int getMoneyAdsWinGame(){
        return MainGame.getPlatform().getConfigInt("getMoneyAdsWinGame", 100);
    }

    public static int getMoneyByBallLeft(){
        return MainGame.getPlatform().getConfigInt("getMoneyByBallLeft", 1);
    }

    public static int getMoneyWinGame(){
        return MainGame.getPlatform().getConfigInt("getMoneyWinGame", 0);
    }

    public static double getTimeFreeLineBooster() {
        // The int value is widened to double; no unit conversion happens here.
        return MainGame.getPlatform().getConfigInt("getTimeFreeLineBooster", 3600000);
    }

    public static int getGravityBallFall(){
        return MainGame.getPlatform().getConfigInt("gravityBallFall", 300);
    }

    public static int getLevelRestartShowFullscreen(){
        return MainGame.getPlatform().getConfigInt("levelRestartShowFullscreen", 5);
    }

    public static int getLevelToShowFullscreen(){
        return MainGame.getPlatform().getConfigInt("levelToShowFullscreen", 3);
    }


    /**
     *
     * @return Banner height, 0 when the banner is not shown
     */
    public static int getAdsBannerHeight(){
        // The height is fixed at 100 whenever the banner flag is on; the config gives no way to
        // change it.
        if (isAdsBannerShown()) return 100;
        return 0;
    }

    public static boolean isAdsBannerShown(){
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other stored
        // text hides the banner.
        return Boolean.parseBoolean(MainGame.getPlatform().getConfigString("showAdsBanner", "true"));
    }
}
