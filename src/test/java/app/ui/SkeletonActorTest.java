/*
 * Runs a "chest" skeleton inside the started desktop game, stepping it frame by frame at 1/30 s.
 * It checks three things: a queued follow-up animation takes over and loops, playThenRun calls its
 * callback once and then stays on that animation, and a non-looping follow-up fires onComplete
 * after it plays.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.DesktopPlatform;
import com.game.GameHarness;

import org.junit.Test;

public class SkeletonActorTest {

    @Test
    public void playsQueuesAndCallsBack() throws Exception {
        // The skeleton data comes from the game's loaded assets, so the game must be started
        // before the actor is built.
        GameHarness.start(new DesktopPlatform());
        GameHarness.run(() -> {
            SkeletonActor chest = new SkeletonActor("chest", false);
            chest.playWithQueue("open", "open3", true);
            assertEquals("open", chest.animationName);
            // The loop stops after 300 frames (10 s), so a queued animation that never starts
            // fails the assertion instead of hanging.
            for (int i = 0; i < 300 && !chest.animationName.equals("open3"); i++) {
                chest.act(1 / 30f);
            }
            // the queued animation follows, looping
            assertEquals("open3", chest.animationName);
            assertTrue(chest.animationState.getCurrent(0).getLoop());

            int[] calls = {0};
            chest.playThenRun("falling", () -> calls[0]++);
            // 90 frames is 3 s of play.
            for (int i = 0; i < 90; i++) {
                chest.act(1 / 30f);
            }
            // called back once, and nothing follows
            assertEquals(1, calls[0]);
            assertEquals("falling", chest.animationName);

            // a follow-up that does not loop plays once, then the callback runs
            chest.playWithQueue("open", "falling", false);
            chest.onComplete = () -> calls[0]++;
            // The loop exits as soon as onComplete raises the count above 1, or after 300 frames.
            for (int i = 0; i < 300 && calls[0] == 1; i++) {
                chest.act(1 / 30f);
            }
            assertEquals(2, calls[0]);
        });
    }
}
