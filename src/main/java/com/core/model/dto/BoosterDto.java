/*
 * Static table of the three boosters, keyed by id. Each entry is built by of with its key, unlock
 * level, price, display name, index and description key.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

import java.util.List;

public class BoosterDto {
    
    public static IntMap<BoosterDto> items = new IntMap<>();
    
    static {
        
        // The argument order is id, key, unlockLevel, price, name, index, desc, so booster 3
        // unlocks at level 18 and costs 100.
        items.put(1, of(1, "booster_2", 5, 50, "Long line", "booster_1", "boost_desc_line"));
        items.put(2, of(2, "booster_1", 15, 50, "Triple launcher", "booster_2", "boost_desc_launcher"));
        items.put(3, of(3, "booster_3", 18, 100, "Add 5 balls", "booster_3", "boost_desc_ball"));
    }
    
    public int id;
    public String name;
    public int price;
    public int unlockLevel;
    public String i18Desc;
    public String index;
    public String key;
    public List<Integer> effect;
    
    public static BoosterDto of(int id, String key, int unlockLevel, int price, String name, String index, String desc) {
        
        BoosterDto dto = new BoosterDto();
        dto.id = id;
        dto.unlockLevel = unlockLevel;
        dto.name = name;
        dto.index = index;
        dto.key = key;
        dto.price = price;
        dto.i18Desc = desc;
        return dto;
    }
    
}
