package app.ui.effects;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.game.MainGame;

/**
 * A named pool of one particle effect. Every instance registers itself in one static registry
 * under its name; the pool is made on first use, from the effect that GameAssets has loaded.
 */
public class ParticleEffects {
    private static final ObjectMap<String, ParticleEffects> registry = new ObjectMap<>();

    private final String name;
    private final int min, max;
    private ParticleEffectPool pool;

    public ParticleEffects(String name, String atlasName, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
        registry.put(name, this);
        // The effect itself loads on first use; its images come from this atlas.
        MainGame.getAssets().loadAtlas(atlasName);
    }

    /**
     * The effect registered under name; an unknown name throws.
     */
    public static ParticleEffects load(String name) {
        ParticleEffects effects = registry.get(name);
        if (effects == null) {
            throw new GdxRuntimeException("No particle effect registered as " + name);
        }
        return effects;
    }

    /**
     * A started effect from the pool at x, y, added to parent unless parent is null.
     */
    public ParticleEffectActor spawn(Group parent, float x, float y) {
        if (pool == null) {
            // Some names are registered with the file's ".p" and some without.
            String file = name.endsWith(".p") ? name : name + ".p";
            pool = new ParticleEffectPool(MainGame.getAssets().getParticleEffect(file), min, max);
        }
        // The pool hands the effect out reset, which starts it.
        ParticleEffectActor actor = new ParticleEffectActor(pool.obtain());
        actor.setPosition(x, y);
        if (parent != null) {
            parent.addActor(actor);
        }
        return actor;
    }
}
