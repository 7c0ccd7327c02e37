/*
 * An AssetManager loader: resolve() maps the asset name to a file, then load() parses that file as
 * LevelJson and converts it into the LevelModel handed back to the manager.
 */
package com.core.utils.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.core.utils.convert.RowConverter;
import com.game.model.LevelJson;
import com.game.model.LevelModel;

import shared.platform.PlatformServices;

/**
 * Loads a level file (LevelJson) into a LevelModel. A path that the platform resolves is read
 * from there; otherwise the resolver's file is read.
 */
public class PlatformFileLoader extends SynchronousAssetLoader<LevelModel, PlatformFileLoader.Parameters> {

    public static class Parameters extends AssetLoaderParameters<LevelModel> {
    }

    private final PlatformServices platform;

    public PlatformFileLoader(PlatformServices platform, FileHandleResolver resolver) {
        super(resolver);
        this.platform = platform;
    }

    @Override
    public FileHandle resolve(String fileName) {
        // A null answer means the platform has no mapping; DesktopPlatform always answers null, so
        // there the name goes to the resolver unchanged.
        String resolved = platform.resolveUrl(fileName);
        return super.resolve(resolved != null ? resolved : fileName);
    }

    @Override
    public LevelModel load(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        Json json = new Json();
        // Keys in the level file that LevelJson does not declare are skipped rather than failing
        // the parse.
        json.setIgnoreUnknownFields(true);
        LevelJson levelJson = json.fromJson(LevelJson.class, file);
        return new LevelModel(RowConverter.toRowArray(levelJson.rows), levelJson.speed, levelJson.move, levelJson.mission, levelJson.free_line);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
        // Null tells the AssetManager that a level depends on no other asset.
        return null;
    }
}
