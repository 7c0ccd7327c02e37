package com.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Json;
import com.core.model.Session;
import com.core.model.dto.LangDto;
import com.game.DesktopPlatform;
import com.game.MainGame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalSessionStoreTest {

    private static HeadlessApplication app;

    /** A game that is never created: it only answers MainGame.getPlatform() for the session's parts. */
    @BeforeClass
    public static void startApp() {
        if (Gdx.app == null) {
            app = new HeadlessApplication(new MainGame(new DesktopPlatform()) {
                @Override
                public void create() {
                }
            });
        }
    }

    @AfterClass
    public static void stopApp() {
        if (app != null) {
            app.exit();
            Gdx.app = null;
        }
    }

    private static Session load(String name) {
        Session[] loaded = new Session[1];
        new LocalSessionStore(name).load(session -> loaded[0] = session);
        return loaded[0];
    }

    @Test
    public void firstLoadFillsDefaultsAndSavedSessionComesBackEqual() {
        String name = "core-test-" + System.nanoTime();
        try {
            LocalSessionStore store = new LocalSessionStore(name);
            Session[] first = new Session[1];
            store.load(session -> first[0] = session);
            Session session = first[0];
            assertNotNull(session.playData);
            assertNotNull(session.dailyGift);
            assertEquals(1, session.level.curLevel);
            assertTrue(session.setting.soundOn);
            assertEquals(0, session.profile.money);
            assertSame(session, session.inventory.session);
            // reBalance ran: the device language picked a listed locale
            assertEquals(LangDto.langs.get(session.setting.localeId).code, session.setting.locale);

            session.profile.money = 1234;
            session.profile.lastOnline = 1.7e12;
            session.level.curLevel = 42;
            session.level.putStar(41, 3);
            session.setting.musicOn = false;
            session.inventory.userItem.put(2, 5);
            session.dailyGift.dayGift = 4;
            session.playData.score = 99;
            store.dispose();

            Session back = load(name);
            Json json = new Json();
            assertEquals(json.toJson(session), json.toJson(back));
            assertEquals(3, back.level.getStar(41));
            assertEquals(5, back.inventory.remain(2));
            assertFalse(back.musicOn());
        } finally {
            Gdx.app.getPreferences(name).clear();
            Gdx.app.getPreferences(name).flush();
        }
    }
}
