/*
 * Reads level files through GameAssets with only the platform file loader registered, in a
 * headless app. A known test level must parse into rows, moves, speed and mission fields, and an
 * absent level must give null.
 */
package com.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.core.utils.loaders.PlatformFileLoader;
import com.game.DesktopPlatform;
import com.game.GameHarness;
import com.game.model.LevelModel;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameAssetsTest {

    @BeforeClass
    public static void startApp() {
        // Headless start gives file access without a window or GL.
        GameHarness.headless();
    }

    @Test
    public void getLevelReadsTheLevelFileAndAnswersNullForAMissingOne() {
        GameAssets assets = new GameAssets();
        // Without this loader getLevel has nothing to read level files with.
        assets.registerLoader(new PlatformFileLoader(new DesktopPlatform(), new InternalFileHandleResolver()));

        // levels/0 is a test resource
        LevelModel level = assets.getLevel("0");
        assertEquals(3, level.rows.size);
        // A row keeps its own length, and this one has four entries while row 2 has three.
        assertArrayEquals(new int[]{1, 2, -1, 17}, level.rows.get(0));
        assertArrayEquals(new int[]{-1, 3, 3}, level.rows.get(2));
        assertEquals(25, level.move);
        assertEquals(1.5f, level.speed, 0f);
        assertEquals(LevelModel.MISSION_RESCUE, level.missionId);
        assertTrue(level.free_line);
        // ids 1, 2, 3 and 4 are colours; 17 is the panda to rescue
        assertEquals(4, level.count_egg_type);
        assertEquals(1, level.mission_count);

        // A level with no file answers null rather than throwing.
        assertNull(assets.getLevel("9999"));
    }
}
