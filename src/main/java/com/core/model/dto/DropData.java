/*
 * Static table of drop sets keyed by id. Drop.of creates an empty set, and each p call appends a
 * GiftData, adds its rate to totalRate and increases count, so both match the packs added through
 * p. Sets 1 and 2 list the same eight rewards with different quantities and rates; the coin entry
 * uses type 0 and itemId 0.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class DropData {
    
    public static IntMap<Drop> dropMap = new IntMap<>();
    
    static {
        
        // totalRate here is 25 * 6 + 15 + 50 = 215 over eight packs.
        dropMap.put(1, Drop.of(1, 1)
                           .p(1, 1, 1, 25, "reward_item_2")
                           .p(1, 2, 2, 15, "reward_item_4")
                           .p(1, 3, 1, 25, "reward_item_1")
                           .p(1, 4, 1, 25, "reward_item_3")
                           .p(2, 5, 1, 25, "reward_item_5")
                           .p(2, 6, 1, 25, "reward_item_6")
                           .p(2, 7, 1, 25, "reward_item_7")
                           .p(0, 0, 50, 50, "reward_coin")
        );

        // totalRate here is 15 + 25 + 10 + 25 + 10 * 3 + 25 = 130 over eight packs.
        dropMap.put(2, Drop.of(2, 2)
                           .p(1, 1, 1, 15, "reward_item_2")
                           .p(1, 2, 1, 25, "reward_item_4")
                           .p(1, 3, 1, 10, "reward_item_1")
                           .p(1, 4, 1, 25, "reward_item_3")
                           .p(2, 5, 1, 10, "reward_item_5")
                           .p(2, 6, 1, 10, "reward_item_6")
                           .p(2, 7, 1, 10, "reward_item_7")
                           .p(0, 0, 50, 25, "reward_coin")
        );
    }
    
    
    public static class Drop {
        
        public int id;
        public String desc = "";
        public int     count;
        public int     type;
        public Array<GiftData> giftData;
        /**
         * Sum of the rates of all packs added through p, starting at 0.
         */
        public int             totalRate;
        
        
        public static Drop of(int id, int type) {
            
            Drop drop = new Drop();
            drop.id = id;
            drop.type = type;
            drop.giftData = new Array<>();
            return drop;
        }
        
        public Drop d(String desc) {
            
            this.desc = desc;
            return this;
        }
        
        public Drop p(int type, int itemId, int qty, int rate, String uiKey) {
            
            GiftData pack = GiftData.of(type, itemId, qty, rate, uiKey);
            giftData.add(pack);
            totalRate += pack.rate;
            count++;
            return this;
        }
        
        @Override
        public String toString() {
            
            // Lists the packs through GiftData.toString.
            return "Drop{" + "id=" + id + ", desc='" + desc + '\'' + ", count=" + count + ", type=" + type +
                   ", packs=" + giftData + ", totalRate=" + totalRate + '}';
        }
        
    }
}
