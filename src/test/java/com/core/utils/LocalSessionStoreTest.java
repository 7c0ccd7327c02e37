/*
 * Loads a session from a store that has never been saved. Every part of the session must come back
 * filled with its default, and the language setting must be repaired to a listed locale.
 */
package com.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.core.model.Session;
import com.core.model.dto.LangDto;
import com.game.GameHarness;

import org.junit.Test;

public class LocalSessionStoreTest {

    @Test
    public void firstLoadFillsEveryPartWithItsDefaultAndRepairsIt() {
        GameHarness.headless();
        Session[] loaded = new Session[1];
        // The nanoTime suffix gives a store name with no earlier save. loaded[0] is read right
        // after load returns, so the test relies on load calling back before it returns.
        new LocalSessionStore("core-test-" + System.nanoTime()).load(session -> loaded[0] = session);
        Session session = loaded[0];
        assertNotNull(session.playData);
        assertNotNull(session.dailyGift);
        assertEquals(1, session.level.curLevel);
        assertTrue(session.setting.soundOn);
        assertEquals(0, session.profile.money);
        // The inventory holds a reference back to the session that owns it.
        assertSame(session, session.inventory.session);
        // reBalance ran: the device language picked a listed locale
        assertEquals(LangDto.langs.get(session.setting.localeId).code, session.setting.locale);
    }
}
