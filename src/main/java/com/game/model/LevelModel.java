/*
 * Describes one level: rows of ball ids where -1 marks an empty cell, plus speed, move limit,
 * mission and the free-line flag. getLevelData picks the source, either a platform config override
 * or the bundled asset. The constructor derives the counts from the rows through setCountEggType.
 * Bundled levels are cached per level number; overrides are parsed again on every call.
 */
package com.game.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.core.model.composite.Level;
import com.core.utils.convert.RowConverter;
import com.game.ball.BallType;
import com.game.MainGame;

import java.util.HashMap;

public final class LevelModel {
    public static int MISSION_RESCUE = 1;
    public static int MISSION_CLEAR = 0;
    public static int count_egg = 12;
    /**
     * Indexed by level number, so keys 0 to Level.maxLevel fit; a larger key throws when the
     * bundled path is taken.
     */
    private static final LevelModel[] defaultLevelModelData = new LevelModel[Level.maxLevel + 1];

    /**
     * Level data stored under "leveldata_&lt;key&gt;" takes precedence over the bundled level.
     */
    static public LevelModel getLevelData(int key) {

        String data = MainGame.getPlatform().getConfigString("leveldata_" + key, "");
        if (data.equals("")) {
            // Only the bundled asset is cached, so repeat calls return the same object and changes
            // made to it persist.
            if (defaultLevelModelData[key] == null) {
                defaultLevelModelData[key] = MainGame.getAssets().getLevel(Integer.toString(key));
            }
            return defaultLevelModelData[key];
        } else {
            try {
                Json json = new Json();
                json.setTypeName(null);
                json.setUsePrototypes(false);
                // Extra keys in the stored JSON are ignored, and its count_egg_type is not passed
                // on; the constructor recomputes it.
                json.setIgnoreUnknownFields(true);
                json.setOutputType(JsonWriter.OutputType.json);
                LevelJson levelJson = json.fromJson(LevelJson.class, data);
                LevelModel levelModel = new LevelModel(RowConverter.toRowArray(levelJson.rows), levelJson.speed, levelJson.move, levelJson.mission, levelJson.free_line);
                return levelModel;
            } catch (Exception e) {
                // Any parse or conversion failure falls back to the bundled level, then to level
                // "1" when that is missing; neither fallback is cached.
                LevelModel levelData = MainGame.getAssets().getLevel(Integer.toString(key));
                if (levelData == null) {
                    levelData = MainGame.getAssets().getLevel("1");
                }
                return levelData;
            }
        }

    }

    public Array<int[]> rows;
    public float speed;
    public int score;
    public int move;
    public int missionId;
    public int count_eggs;
    public int mission_count;
    public int count_egg_type;
    public int orderId;
    public boolean free_line = false;
    Array<Integer> listType;

    /**
     * Splits levels/adventure.txt into one file per level, renaming "time" to "move".
     */
    static public void parseAdventureToLevel(){
        FileHandle fileHandle = Gdx.files.internal("levels/adventure.txt");
        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(fileHandle);
        JsonValue values = value.get("levels");
        int i = 0;
        // Each entry must have a "time" field; files are written as levels/1, levels/2 and so on,
        // overwriting existing ones.
        while ( i < values.size){
            JsonValue val = values.get(i);
            val.remove("index");
            val.get("time").setName("move");
            FileHandle the_file = new FileHandle("levels/"+ (i+1));
            Gdx.app.log(MainGame.gameCode, "level: "+ i +", data: "+val);
            the_file.writeString(val.toJson(JsonWriter.OutputType.json), false);
            ++i;
        }
    }

    /**
     * @return array of all ball type required
     */
    Array<Integer> getEggType() {
        // Collects distinct non-negative ids in first-seen order: rows [2, -1, 2] and [5, 0] give
        // [2, 5, 0].
        Array<Integer> list = new Array<>();
        for (int i = 0; i < rows.size; i++) {
            int[] row = rows.get(i);
            for (int eggId : row) {
                if (eggId > -1) {
                    if (!list.contains(eggId, true))
                        list.add(eggId);
                }
            }
        }
        return list;
    }


    public LevelModel() {
    }


    public LevelModel(Array<int[]> rows, float speed, int move, int missionId, int free_line) {
        this.rows = rows;
        this.speed = speed;
        this.move = move;
        this.missionId = missionId;
        this.orderId = -1;
        this.score = 0;
        this.count_eggs = 0;
        this.mission_count = 0;
        // Only 1 turns free_line on; any other number leaves it off.
        this.free_line = free_line == 1;
        // Must run after the counters are zeroed, since it only adds to them.
        setCountEggType();
    }


    public int getRandomEgg() {
        // MathUtils.random with ints includes both ends, so results run from 1 to 7.
        return MathUtils.random(1, 7);
    }


    public void randomEggType() {
        Array<Integer> eggTypeList = new Array<>();
        for (int i = 0; i < count_egg; i++) {
            eggTypeList.add(i);
        }
        Array<Integer> result = getEggType();
        // listType keeps a copy of the distinct ids found in the rows.
        listType = new Array<>(result);
        HashMap<Integer, Integer> mapCheck = new HashMap<>();
        for (int i = 0; i < result.size; i++) {
            mapCheck.put(result.get(i), result.get(i));
        }

        for (int i = 0; i < rows.size; i++) {
            int[] row = rows.get(i);
            for (int j = 0; j < row.length; j++) {
                if (row[j] != -1)
                    row[j] = mapCheck.get(row[j]);
            }
        }
    }

    void setCountEggType() {
        Array<Integer> result = new Array<>();
        for (int i = 0; i < rows.size; i++) {
            int[] row = rows.get(i);
            for (int eggId : row) {
                if (eggId > -1) {
                    count_eggs++;
                    // Only ids 1 to 7 count as colour types, while every non-negative cell counts
                    // as a ball: the row [1, 1, 3, -1, 0] adds 4 to count_eggs and yields two
                    // types.
                    if (eggId >= 1 && eggId <= 7)
                        if (!result.contains(eggId, true))
                            result.add(eggId);
                    if (eggId == BallType.PANDA_BALL.getId()) mission_count++;
                }
            }
        }
        count_egg_type = result.size;
    }
}
