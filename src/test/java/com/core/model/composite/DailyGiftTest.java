package com.core.model.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DailyGiftTest {

    @Test
    public void sevenDayCycleWrapsAndNewDayClearsOnlyTodaysFlags() {
        DailyGift gift = DailyGift.ofDefault();
        for (int day = 1; day <= 7; day++) {
            assertEquals(day, gift.getDayGift());
            gift.receiveGift(day - 1);
            assertTrue(gift.getIsReceiveGift());
            gift.newDay();
            assertFalse(gift.getIsReceiveGift());
        }
        assertEquals(1, gift.getDayGift());

        gift.dayGift = 9;
        gift.reBalance();
        assertEquals(1, gift.getDayGift());
    }
}
