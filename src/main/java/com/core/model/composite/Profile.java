/*
 * Stores the player's persistent profile: id, name, money, score records, tracking flags,
 * timestamps and per-chapter unlock states. ofDefault and reBalance both build the id from the
 * current time. reBalance also fills a null name or unlock map and lifts negative money to 0, and
 * addMoney saves the session through MainGame after each change.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.game.MainGame;

public class Profile {
    
    public    double id;
    public    boolean firstOpen;
    public    boolean trackTutorial;
    public    boolean trackLevel5;
    public    boolean trackLevel8;
    public    double lastOnline;
    public    double lastFreeLine;
    public    double lastSpin;
    public    String name;        // ""
    
    ////////////////////////////////////////////////////////////////////////////
    public    int money;          // 0
    public    int bestScore;      // 0
    public    int bestToday;      // 0
    public    int totalDead;      // 0
    public    int rank;           // 0
    public    IntMap<Integer> levelState;
    public    boolean showRating;
    public    boolean haveSpin;
    
    public static Profile ofDefault() {
        
        Profile pro = new Profile();
        pro.bestScore = 0;
        pro.bestToday = 0;
        pro.money = 0;
        pro.rank = 0;
        pro.totalDead = 0;
        pro.name = "";
        // Shift binds tighter than &, and & binds tighter than |, so this is (time << 20) | (time
        // & mask); the long result is stored in a double.
        pro.id = System.currentTimeMillis() << 20 | System.currentTimeMillis()
                                                    & 0x800000000007FFFFL;
        pro.firstOpen = false;
        pro.trackTutorial = false;
        pro.trackLevel5 = false;
        pro.trackLevel8 = false;
        pro.levelState = new IntMap<>();
        pro.levelState.put(1, 1);
        return pro;
    }
    
    public void addMoney(int money) {
        
        // There is no clamp here, so a negative result only returns to 0 at the next reBalance.
        this.money += money;
        MainGame.saveSession();
    }
    
    /**
     * Returns the stored state for a chapter, or 0 when it has none; ofDefault and reBalance seed
     * chapter 1 with 1.
     */
    public int checkUnlockChapter(int chap) {
        
        if (!levelState.containsKey(chap)) {
            return 0;
        }
        return levelState.get(chap);
    }
    
    public void reBalance() {
        
        // An id of 0 counts as never set and is regenerated the same way as in ofDefault.
        if (id == 0) {
            id = System.currentTimeMillis() << 20 |
                 System.currentTimeMillis() & 0x800000000007FFFFL;
        }
        // A null name becomes ""; an empty one stays as it is.
        if (name == null || name.isEmpty()) {
            name = "";
        }
        if (levelState == null) {
            levelState = new IntMap<>();
            levelState.put(1, 1);
        }
        if(money < 0) {
            money = 0;
        }
    }
}
