/*
 * Static table of daily gifts keyed 1 to 7, the same range DailyGift cycles through. Each entry is
 * built by chaining of, then d for the description, then one p call per reward, so a day can hold
 * several GiftData entries.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class DailyGiftDto {
    
    /**
     * Values for GiftData.type: money, item or booster.
     */
    public static final int DAILY_GIFT_MONEY = 0;
    public static final int DAILY_GIFT_ITEM = 1;
    public static final int DAILY_GIFT_BOOSTER = 2;
    
    public static IntMap<DailyGiftDto> gifts = new IntMap<>();
    
    static {
        
        gifts.put(1, of(1).d("Day 1").p(DAILY_GIFT_BOOSTER, 1, 1, 0, "booster_2")
        );
        gifts.put(2, of(2).d("Day 2").p(DAILY_GIFT_MONEY, 1, 40, 0, "daily_coin_1")
        );
        gifts.put(3, of(3).d("Day 3").p(DAILY_GIFT_BOOSTER, 2, 1, 0, "booster_1")
        );
        gifts.put(4, of(4).d("Day 4").p(DAILY_GIFT_ITEM, 4, 1, 0, "reward_item_1")
        );
        gifts.put(5, of(5).d("Day 5").p(DAILY_GIFT_MONEY, 1, 100, 0, "daily_coin_2")
        );
        gifts.put(6, of(6).d("Day 6").p(DAILY_GIFT_ITEM, 3, 1, 0, "reward_item_2")
        );
        // Day 7 is the only entry with three rewards, and they are added in this order.
        gifts.put(7, of(7).d("Day 7")
                              .p(DAILY_GIFT_ITEM, 1, 1, 0, "reward_item_3")
                              .p(DAILY_GIFT_MONEY, 1, 200, 0, "daily_coin_3")
                              .p(DAILY_GIFT_ITEM, 2, 1, 0, "reward_item_4")
        );
    }
    
    public int id;
    public String desc;
    public Array<GiftData> gift;
    
    public static DailyGiftDto of(int id) {
        
        DailyGiftDto dto = new DailyGiftDto();
        dto.id = id;
        dto.desc = "";
        dto.gift = new Array<>();
        return dto;
    }
    public DailyGiftDto d(String desc) {
        
        this.desc = desc;
        return this;
    }
    
    /**
     * Appends one reward and returns this for chaining; rate is 0 in every entry of this table.
     * Example: day 2 adds a money reward with qty 40.
     */
    public DailyGiftDto p(int type, int itemId, int qty, int rate, String uiKey) {
        
        GiftData pack = GiftData.of(type, itemId, qty, rate, uiKey);
        gift.add(pack);
        return this;
    }
}
