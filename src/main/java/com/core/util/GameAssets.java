package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.utils.loaders.PlatformFileLoader;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.game.model.LevelModel;

/**
 * The game's assets, on an AssetManager. Sounds, music, atlases and skeletons are queued and
 * loaded step by step; the rest loads on first use. Layout under the assets folder:
 * sounds/&lt;file&gt;, music/&lt;file&gt;, atlas/&lt;name&gt;.atlas, spine/&lt;name&gt;.atlas and .json, fonts/&lt;file&gt;,
 * particles/&lt;file&gt; (images from the "particle" atlas), i18n/&lt;key&gt;.properties, levels/&lt;n&gt;.
 */
public class GameAssets {

    static final String SOUNDS = "sounds/";
    static final String MUSIC = "music/";
    static final String ATLASES = "atlas/";
    static final String SPINE = "spine/";
    static final String FONTS = "fonts/";
    static final String PARTICLES = "particles/";
    static final String BUNDLES = "i18n/";
    static final String LEVELS = "levels/";

    private final AssetManager manager = new AssetManager(new InternalFileHandleResolver());
    private final ObjectMap<String, SkeletonData> skeletons = new ObjectMap<>();

    public void registerLoader(PlatformFileLoader loader) {
        manager.setLoader(LevelModel.class, loader);
    }

    public void loadSound(String file) {
        manager.load(SOUNDS + file, Sound.class);
    }

    public void loadMusic(String file) {
        manager.load(MUSIC + file, Music.class);
    }

    public void loadAtlas(String name) {
        manager.load(ATLASES + name + ".atlas", TextureAtlas.class);
    }

    public void loadSpine(String name) {
        manager.load(SPINE + name + ".atlas", TextureAtlas.class);
    }

    /**
     * Loads a little more of the queue; true once it is done.
     */
    public boolean update() {
        return manager.update();
    }

    public boolean isLoaded() {
        return manager.isFinished();
    }

    public AssetManager getManager() {
        return manager;
    }

    /**
     * The loaded sound, or null while it is not loaded.
     */
    public Sound getSound(String file) {
        return manager.isLoaded(SOUNDS + file, Sound.class) ? manager.get(SOUNDS + file, Sound.class) : null;
    }

    public Music getMusic(String file) {
        return manager.isLoaded(MUSIC + file, Music.class) ? manager.get(MUSIC + file, Music.class) : null;
    }

    /**
     * The atlas, loaded now if needed; null when there is no such atlas.
     */
    public TextureAtlas getAtlas(String name) {
        return loadNow(ATLASES + name + ".atlas", TextureAtlas.class, null);
    }

    /**
     * The region, or null when the atlas or the region is missing.
     */
    public TextureAtlas.AtlasRegion findRegion(String atlas, String name) {
        TextureAtlas textureAtlas = getAtlas(atlas);
        return textureAtlas == null ? null : textureAtlas.findRegion(name);
    }

    public BitmapFont getFont(String file) {
        return loadNow(FONTS + file, BitmapFont.class, null);
    }

    public I18NBundle getBundle(String key) {
        String path = BUNDLES + key;
        if (!manager.isLoaded(path, I18NBundle.class)) {
            manager.load(path, I18NBundle.class);
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, I18NBundle.class);
    }

    /**
     * Loads the bundle of that locale key, so that it is ready for the screens.
     */
    public void setLocale(String key) {
        getBundle(key);
    }

    /**
     * Bundled level n (levels/n), or null when there is none.
     */
    public LevelModel getLevel(String n) {
        return loadNow(LEVELS + n, LevelModel.class, null);
    }

    /**
     * A fresh copy of the effect, free for the caller to scale and tint.
     */
    public ParticleEffect getParticleEffect(String file) {
        ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
        parameter.atlasFile = ATLASES + "particle.atlas";
        ParticleEffect effect = loadNow(PARTICLES + file, ParticleEffect.class, parameter);
        return effect == null ? null : new ParticleEffect(effect);
    }

    /**
     * The skeleton spine/name.json, with its images from spine/name.atlas.
     */
    public SkeletonData getSkeletonData(String name) {
        SkeletonData data = skeletons.get(name);
        if (data == null) {
            TextureAtlas atlas = loadNow(SPINE + name + ".atlas", TextureAtlas.class, null);
            data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(SPINE + name + ".json"));
            skeletons.put(name, data);
        }
        return data;
    }

    private <T> T loadNow(String path, Class<T> type, AssetLoaderParameters<T> parameter) {
        if (!manager.isLoaded(path, type)) {
            if (!manager.getFileHandleResolver().resolve(path).exists()) {
                return null;
            }
            manager.load(path, type, parameter);
            manager.finishLoadingAsset(path);
        }
        return manager.get(path, type);
    }
}
