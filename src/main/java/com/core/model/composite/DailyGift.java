/*
 * Tracks a seven-day daily-gift cycle. dayGift runs from 1 to 7 and wraps, and the boolean flags
 * record whether today's gift was taken and which panels were shown. receiveGift marks the gift
 * taken and advances the day, newDay clears the flags without touching dayGift, and reBalance
 * repairs a day outside the cycle.
 */
package com.core.model.composite;

public class DailyGift {
    
    public  int     dayGift;
    public  boolean haveSpin     = true;
    public  boolean isReceiveGift = false;
    public  boolean firstShow   = false;
    public  boolean showDaily   = false;
    public  boolean showWheel   = false;

    public static DailyGift ofDefault() {
        DailyGift dailyGift = new DailyGift();
        dailyGift.dayGift = 1;
        dailyGift.haveSpin = true;
        dailyGift.isReceiveGift = false;
        dailyGift.firstShow = false;
        dailyGift.showDaily = false;
        dailyGift.showWheel = false;
        return dailyGift;
    }
    
    public int  getDayGift() {
        
        return dayGift;
    }
    
    public boolean getIsReceiveGift() {
        
        return isReceiveGift;
    }
    
    public void newDay() {
        
        this.isReceiveGift = false;
        this.firstShow = false;
        this.showDaily = false;
        this.showWheel = false;
    }
    
    public void reBalance() {
        
        // Any value outside 1..7, such as 0 or 9, restarts the cycle at day 1.
        if (dayGift < 1 || dayGift > 7) {
            dayGift = 1;
        }
    }
    
    public void receiveGift(int idxReward) {
        
        this.isReceiveGift = true;
        upDay();
    }
    
    public void upDay() {
        
        // Example: day 7 becomes 8, which wraps back to 1, so the day stays in 1..7 if it started
        // there.
        dayGift++;
        if (dayGift > 7) {
            dayGift = 1;    //  next day
        }
    }
}
