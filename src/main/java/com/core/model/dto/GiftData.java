/*
 * Models one reward entry: a type, item id, quantity, rate and resource key, all set by of.
 * toString prints only itemId, qty and rate.
 */
package com.core.model.dto;

public class GiftData {
    
    public int type;
    public int itemId;
    public int qty;
    public int rate;
    public String resKey;
    
    public static GiftData of(int type, int itemId, int qty, int rate, String uiKey) {
        
        GiftData pack = new GiftData();
        pack.type = type;
        pack.itemId = itemId;
        pack.qty = qty;
        pack.rate = rate;
        pack.resKey = uiKey;
        return pack;
    }
    
    @Override
    public String toString() {
        
        return "Pack{" + "itemId=" + itemId + ", qty=" + qty + ", rate=" + rate + '}';
    }
}
