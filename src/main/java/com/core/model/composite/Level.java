/*
 * Keeps the player's level progress: the current level and chapter, a running star total, and the
 * best star count per level in an IntMap. putStar only raises a level's record, getStarByChap sums
 * ten consecutive levels, and reBalance clamps the level into 1..maxLevel and the chapter to at
 * least 1. The static fields hold limits shared by all instances.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.core.model.prefs.Model;

public class Level implements Model<Level> {
    
    public static int maxChapter;
    public static int maxLevel;
    public static int levelPerBg;
    
    static {
        levelPerBg = 50; // Number of levels per background
        maxChapter = 5;
        maxLevel = 300;
    }
    
    public int curLevel;
    public int curChapter;
    /**
     * Transient, so it is not stored and starts at 30 in each instance; it caps addAccStars.
     */
    public transient int maxStar = 10 * 3;
    public int accStars;
    public IntMap<Integer> stars;
    
    public static Level ofDefault() {
        
        Level level = new Level();
        level.stars = new IntMap<>();
        level.curChapter = 1;
        level.curLevel = 1;
        level.accStars = 0;
        level.stars.put(1, 0);
        return level;
    }
    
    public void addAccStars(int accStar) {
        
        accStars += accStar;
        // Example: 28 plus 5 gives 33, which is capped to 30.
        accStars = Math.min(accStars, maxStar);
    }
    
    public int getAccStars() {
        
        return accStars;
    }
    
    public int getMaxStar() {
        
        return maxStar;
    }
    
    public int getStar(int lv) {
    
        if (!stars.containsKey(lv)) {
            return 0;
        }

        return stars.get(lv);
    }
    
    public int getStarByChap(int chapter) {
        
        int star = 0;
        for (int i = 0; i < 10; i++) {
            // Chapter 2 covers levels 11 to 20, and chapter 1 covers levels 1 to 10.
            star += getStar(((chapter - 1) * 10) + (i + 1));
        }
        return star;
    }
    
    public int getUnlockedLevels() {
        
        return curLevel;
    }
    
    public void putStar(int lv, int st) {
    
        // Keeps the best result: with 2 stored, putting 1 is ignored and putting 3 replaces it.
        if (getStar(lv) < st) {
            stars.put(lv, st);
        }
    }
    
    @Override
    public void reBalance() {
        
        // A missing map also resets curLevel to 1 and seeds an entry for level 1, the same as
        // ofDefault.
        if (stars == null) {
            stars = new IntMap<>();
            curLevel = 1;
            stars.put(1, 0);
        }
        if (curLevel <= 0) {
            curLevel = 1;
        }
        if (curLevel > maxLevel) {
            curLevel = maxLevel;
        }
        if (curChapter <= 0) {
            curChapter = 1;
        }
    }
    
    public void setAccStars(int accStars) {
        
        this.accStars = accStars;
        // Negatives become 0; unlike addAccStars, there is no upper cap here.
        this.accStars = Math.max(0, accStars);
    }
}
