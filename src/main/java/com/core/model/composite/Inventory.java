/*
 * Holds two count maps keyed by item id, one for ordinary items and one for boosters. The add
 * methods create a missing entry at zero, add a signed quantity, clamp the total at zero and save
 * the session through MainGame on every call. remain and remainBooster read counts with 0 for
 * unknown ids, and reBalance replaces null maps so the other methods can use them.
 */
package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.core.model.Session;
import com.core.model.prefs.Model;
import com.game.MainGame;

public class Inventory implements Model<Inventory> {
    
    public IntMap<Integer> userItem;
    public IntMap<Integer> boosterItem;
    /**
     * Transient, so serializers that honour the modifier leave it out.
     */
    public transient Session session;
    
    public static Inventory ofDefault() {
        
        Inventory inventory = new Inventory();
        inventory.userItem = new IntMap<>();
        inventory.boosterItem = new IntMap<>();
        return inventory;
    }
    
    public void addBoosterItem(int itemId, int quantity){
        
        if(!boosterItem.containsKey(itemId)) {
            boosterItem.put(itemId, 0);
        }
        int qty = boosterItem.get(itemId) + quantity;
        // Negative quantities spend stock but never go below zero: 2 plus -5 gives -3, which is
        // stored as 0.
        qty = Math.max(qty, 0);
        boosterItem.put(itemId, qty);
        MainGame.saveSession();
    }
    
    public void addItem(int itemId, int quantity){
        
        if(!userItem.containsKey(itemId)) {
            userItem.put(itemId, 0);
        }
        int qty = userItem.get(itemId) + quantity;
        qty = Math.max(qty, 0);
        userItem.put(itemId, qty);
        MainGame.saveSession();
    }
    
    @Override
    public void reBalance() {
        
        if(userItem == null){
            userItem = new IntMap<>();
            
        }
        if(boosterItem == null){
            boosterItem = new IntMap<>();
        }
    }
    
    public int remain(int itemId) {
        
        // IntMap.get with a default returns 0 for an id that was never added.
        return userItem.get(itemId, 0);
    }
    
    public int remainBooster(int itemId) {
        
        return boosterItem.get(itemId, 0);
    }
}
