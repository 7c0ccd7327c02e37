package com.game.board;

import com.game.MainGame;

/**
 * Each value is read from the platform store, and the default is used when the key is absent. Some
 * key strings differ from the method names, so renaming a key orphans stored values.
 */
public class GameConfig {

    public static int getDistanceShooterBoard(){
        return MainGame.getPlatform().getInt("distanceShooterBoard", 150);
    }
    public static int getBallScore() {
        return MainGame.getPlatform().getInt("getBallScore", 150);
    }

    public static int getBallShootSpeed(){
        return MainGame.getPlatform().getInt("getBallShootSpeed", 2600);
    }

    public static float getDelayDestroyBall(){
        // Stored in milliseconds and returned in seconds: 250 gives 0.25.
        return MainGame.getPlatform().getInt("getDelayDestroyBall", 250) / 1000.0F;
    }

    public static int getDelayHandsFree(){
        return MainGame.getPlatform().getInt("getDelayHandsFree", 5);
    }
    public static int getDelayNeighbourDestroy(){
        return MainGame.getPlatform().getInt("delayNeighbourDestroy", 70);
    }

    public static int getDelayRowDestroy(){
        return MainGame.getPlatform().getInt("delayRowDestroy", 70);
    }

    public static int getGenerateBallType(){
        return MainGame.getPlatform().getInt("getGenerateBallType", 3);
    }

    public static String getItemDto(){
        return MainGame.getPlatform().getString("getItemDto", "");
    }

    public static int getLevelAdsVictory(){
        return MainGame.getPlatform().getInt("getLevelAdsVictory", 4);
    }

    public static int getLevelUnlockDaily(){
        return MainGame.getPlatform().getInt("getLevelUnlockDaily", 8);
    }

    public static int getLevelUnlockWheel() {
        return MainGame.getPlatform().getInt("getLevelUnlockWheel", 9);
    }

    public static int getMoneyAds(){
        return MainGame.getPlatform().getInt("getMoneyAds", 200);
    }

    public static int getMoneyAdsWinGame(){
        return MainGame.getPlatform().getInt("getMoneyAdsWinGame", 100);
    }

    public static int getMoneyByBallLeft(){
        return MainGame.getPlatform().getInt("getMoneyByBallLeft", 1);
    }

    public static int getMoneyWinGame(){
        return MainGame.getPlatform().getInt("getMoneyWinGame", 0);
    }

    public static double getTimeFreeLineBooster() {
        // Read as an int, so stored values are limited to int range even though a double is
        // returned.
        return MainGame.getPlatform().getInt("getTimeFreeLineBooster", 3600000);
    }

    public static int getGravityBallFall(){
        return MainGame.getPlatform().getInt("gravityBallFall", 300);
    }

    public static int getLevelRestartShowFullscreen(){
        return MainGame.getPlatform().getInt("levelRestartShowFullscreen", 5);
    }

    public static int getLevelToShowFullscreen(){
        return MainGame.getPlatform().getInt("levelToShowFullscreen", 3);
    }


    /**
     *
     * @return Banner height, 0 when the banner is not shown
     */
    public static int getAdsBannerHeight(){
        if (isAdsBannerShown()) return 100;
        return 0;
    }

    public static boolean isAdsBannerShown(){
        // Only "true", in any case, shows the banner. Any other stored string hides it, and the
        // default shows it.
        return Boolean.parseBoolean(MainGame.getPlatform().getString("showAdsBanner", "true"));
    }
}
