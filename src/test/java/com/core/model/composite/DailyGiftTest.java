/*
 * Checks that reBalance restarts a saved gift day that lies past the cycle at day 1.
 */
package com.core.model.composite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DailyGiftTest {

    @Test
    public void aSavedDayPastTheCycleStartsItAgain() {
        DailyGift gift = DailyGift.ofDefault();
        gift.dayGift = 9;
        gift.reBalance();
        assertEquals(1, gift.getDayGift());
    }
}
