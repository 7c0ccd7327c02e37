/*
 * Static table of usable items keyed by id, each tied to a BallType. The static block loads it
 * from the JSON string returned by GameConfig.getItemDto. It falls back to four built-in items
 * when that string is empty or when reading it throws.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.game.ball.BallType;
import com.game.board.GameConfig;

public class ItemDto {
    
    public static IntMap<ItemDto> items = new IntMap<>();
    
    static {
        // Runs once, when the class is first used, so the table stays fixed for the rest of the
        // run.
        String s = GameConfig.getItemDto();
        if(s.isEmpty()){
            items.put(1, of(1, "e18", 9, 150, "Color", "item_color", "item_desc_color", BallType.COLOR_BALL));
            items.put(2, of(2, "e16", 13, 200, "Laser", "item_laze", "item_desc_laser", BallType.LAZE_BALL));
            items.put(3, of(3, "e15", 17, 100, "Line", "item_line", "item_desc_line", BallType.LINE_ROW_BALL));
            items.put(4, of(4, "e17", 20, 100, "Boom", "item_bomb", "item_desc_boom", BallType.BOMB_BALL));
        }
        else {
            try {
    
                JsonReader jsonReader = new JsonReader();
                JsonValue jsonArray = jsonReader.parse(s);
                // Each array element must supply id, itemId, key, unlockLevel, price, name, i18
                // and index; itemId is turned into a BallType through BallType.fromId.
                for (JsonValue node : jsonArray) {
                    int id = node.get("id").asInt();
                    int type = node.get("itemId").asInt();
        
                    ItemDto dto = of(
                        id,
                        node.get("key").asString(),
                        node.get("unlockLevel").asInt(),
                        node.get("price").asInt(),
                        node.get("name").asString(),
                        node.get("i18").asString(),
                        node.get("index").asString(),
                        BallType.fromId(type));
                    
                    items.put(id, dto);
                }
            }catch (Exception e){
                items.put(1, of(1, "e18", 9, 150, "Color", "item_color", "item_desc_color", BallType.COLOR_BALL));
                items.put(2, of(2, "e16", 13, 200, "Laser", "item_laze", "item_desc_laser", BallType.LAZE_BALL));
                items.put(3, of(3, "e15", 17, 100, "Line", "item_line", "item_desc_line", BallType.LINE_ROW_BALL));
                items.put(4, of(4, "e17", 20, 100, "Boom", "item_bomb", "item_desc_boom", BallType.BOMB_BALL));
            }
        }
    }
    
    public int id;
    public String name;
    public int price;
    public int unlockLevel;
    public String i18Desc;
    public String index;
    public String key;

    public BallType itemType;
    
    /**
     * Copies each argument into its field; desc goes to i18Desc and type goes to itemType.
     */
    public static ItemDto of(int id, String key, int unlockLevel, int price, String name, String index, String desc, BallType type) {
        
        ItemDto dto = new ItemDto();
        dto.id = id;
        dto.name = name;
        dto.index = index;
        dto.key = key;
        dto.i18Desc = desc;
        dto.price = price;
        dto.itemType = type;
        dto.unlockLevel = unlockLevel;
        return dto;
    }
    
}
