/*
 * Static table of map positions for levels 1 to 50, keyed by level id. Each entry carries an
 * integer posX and posY plus float offsets. The three-argument of delegates to the five-argument
 * one with both offsets at 0, and every entry here uses it. IntMap.get returns null for any level
 * outside the table.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class LevelMapDto {
    
    public static IntMap<LevelMapDto> levelMaps = new IntMap<>();
    
    static {
        // 1-50
        levelMaps.put(1, of(1, 303, 393));
        levelMaps.put(2, of(2, 459, 433));
        levelMaps.put(3, of(3, 462, 586));
        levelMaps.put(4, of(4, 307, 650));
        levelMaps.put(5, of(5, 157, 689));
        levelMaps.put(6, of(6, 172, 829));
        levelMaps.put(7, of(7, 346, 826));
        levelMaps.put(8, of(8, 504, 787));
        levelMaps.put(9, of(9, 550, 904));
        levelMaps.put(10, of(10, 491, 1024));
        levelMaps.put(11, of(11, 339, 1027));
        levelMaps.put(12, of(12, 184, 1016));
        levelMaps.put(13, of(13, 109, 1104));
        levelMaps.put(14, of(14, 182, 1211));
        levelMaps.put(15, of(15, 324, 1199));
        levelMaps.put(16, of(16, 485, 1194));
        levelMaps.put(17, of(17, 511, 1332));
        levelMaps.put(18, of(18, 381, 1389));
        levelMaps.put(19, of(19, 232, 1357));
        levelMaps.put(20, of(20, 140, 1457));
        levelMaps.put(21, of(21, 139, 1596));
        levelMaps.put(22, of(22, 253, 1654));
        levelMaps.put(23, of(23, 402, 1596));
        levelMaps.put(24, of(24, 547, 1618));
        levelMaps.put(25, of(25, 565, 1754));
        levelMaps.put(26, of(26, 449, 1847));
        levelMaps.put(27, of(27, 286, 1810));
        levelMaps.put(28, of(28, 141, 1829));
        levelMaps.put(29, of(29, 144, 1964));
        levelMaps.put(30, of(30, 288, 1994));
        levelMaps.put(31, of(31, 440, 1999));
        levelMaps.put(32, of(32, 497, 2121));
        levelMaps.put(33, of(33, 403, 2220));
        levelMaps.put(34, of(34, 223, 2217));
        levelMaps.put(35, of(35, 129, 2315));
        levelMaps.put(36, of(36, 223, 2427));
        levelMaps.put(37, of(37, 390, 2379));
        levelMaps.put(38, of(38, 540, 2412));
        levelMaps.put(39, of(39, 535, 2570));
        levelMaps.put(40, of(40, 378, 2609));
        levelMaps.put(41, of(41, 197, 2583));
        levelMaps.put(42, of(42, 107, 2673));
        levelMaps.put(43, of(43, 170, 2796));
        levelMaps.put(44, of(44, 352, 2781));
        levelMaps.put(45, of(45, 516, 2765));
        levelMaps.put(46, of(46, 558, 2916));
        levelMaps.put(47, of(47, 428, 3009));
        levelMaps.put(48, of(48, 251, 2986));
        levelMaps.put(49, of(49, 195, 3108));
        levelMaps.put(50, of(50, 295, 3225));
    }
    
    /**
     * The level number, equal to the map key in every entry.
     */
    public int id;
    /**
     * The offsets are 0 in every entry built here, since only the three-argument of is used.
     */
    public float posOffsetX;
    public float posOffsetY;
    public int posX;
    public int posY;
    
    public static LevelMapDto of(int id, int posX, int posY) {
        
        // Shortcut for entries without an offset; level 10, for example, ends up with posX 491,
        // posY 1024 and both offsets 0.
        return LevelMapDto.of(id, posX, posY, 0, 0);
    }
    
    /**
     * Copies each argument into its field with no range check, so any id and position is accepted.
     */
    public static LevelMapDto of(int id, int posX, int posY, float posOffsetX, float posOffsetY) {
        
        LevelMapDto dto = new LevelMapDto();
        dto.id = id;
        dto.posX = posX;
        dto.posY = posY;
        dto.posOffsetX = posOffsetX;
        dto.posOffsetY = posOffsetY;
        return dto;
    }
}
