/*
 * Checks the particle effect registry and pooling against the running game. It waits until the
 * loading screen has registered "explode" and checks that an unknown name throws with that name in
 * its message. It then plays an effect to its end inside a group and confirms that the finished
 * actor leaves the group and returns its effect to the pool. Later spawns reuse that pooled
 * effect, and removing one actor twice still never hands the same effect to two live actors.
 */
package app.ui.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.DesktopPlatform;
import com.game.GameHarness;

import org.junit.Test;

public class ParticleEffectsTest {

    @Test
    public void effectRegisteredByTheLoadingScreenIsSpawnedAndFreedOnce() throws Exception {
        GameHarness.start(new DesktopPlatform());
        // the loading screen registers the effects in its first step
        GameHarness.waitUntil(60, () -> {
            try {
                return ParticleEffects.load("explode") != null;
            } catch (GdxRuntimeException e) {
                return false;
            }
        });
        GameHarness.run(() -> {
            GdxRuntimeException unknown = assertThrows(GdxRuntimeException.class, () -> ParticleEffects.load("no_such"));
            assertTrue(unknown.getMessage().contains("no_such"));

            Group group = new Group();
            // spawn adds the actor to the given group at (10, 20).
            ParticleEffectActor effect = ParticleEffects.load("explode").spawn(group, 10, 20);
            assertSame(group, effect.getParent());
            assertEquals(20, effect.getY(), 0);
            // The instance is kept to prove below that the pool hands it out again.
            ParticleEffect pooled = effect.getEffect();
            // Up to 100 steps of 0.1 s (10 s) are allowed for the effect to complete.
            for (int i = 0; i < 100 && effect.getEffect() != null; i++) {
                group.act(0.1f);
            }
            // once complete it leaves its group and its effect goes back to the pool
            assertNull(effect.getEffect());
            assertEquals(0, group.getChildren().size);
            // This remove runs on an actor that has already left its group and freed its effect.
            effect.remove();

            // With a null group the actor is created but not added anywhere.
            ParticleEffectActor again = ParticleEffects.load("explode").spawn(null, 0, 0);
            assertSame(pooled, again.getEffect());
            assertNull(again.getParent());
            again.remove();
            // The second remove must not put the effect back in the pool a second time.
            again.remove();
            // freed twice, still handed out to one actor only
            ParticleEffectActor first = ParticleEffects.load("explode").spawn(null, 0, 0);
            ParticleEffectActor second = ParticleEffects.load("explode").spawn(null, 0, 0);
            assertNotSame(first.getEffect(), second.getEffect());
            first.remove();
            second.remove();
        });
    }
}
