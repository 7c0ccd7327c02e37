package com.core.util;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.game.MainGame;

/**
 * Plays the sounds and the looping music that GameAssets loaded, minding the mute flags.
 */
public class SoundPlayer {

    private static boolean soundMuted;
    private static boolean musicMuted;
    private static boolean paused;
    private static Music music;
    private static final ObjectLongMap<String> lastIds = new ObjectLongMap<>();

    /**
     * Resets the state; touches no asset, since none is loaded yet.
     */
    public static void init() {
        soundMuted = false;
        musicMuted = false;
        paused = false;
        music = null;
        lastIds.clear();
    }

    public static Sound load(String file) {
        return MainGame.getAssets().getSound(file);
    }

    public static void play(String file) {
        play(file, false);
    }

    /**
     * With stopPrevious set, the instance of this sound that played last is stopped first.
     */
    public static void play(String file, boolean stopPrevious) {
        if (soundMuted || paused) {
            return;
        }
        Sound sound = load(file);
        if (sound == null) {
            return;
        }
        if (stopPrevious && lastIds.containsKey(file)) {
            sound.stop(lastIds.get(file, -1));
        }
        lastIds.put(file, sound.play());
    }

    /**
     * Starts the given music looping; it stays silent while music is muted.
     */
    public static void playMusic(String file) {
        Music next = MainGame.getAssets().getMusic(file);
        if (music != null && music != next) {
            music.stop();
        }
        music = next;
        if (music == null) {
            return;
        }
        music.setLooping(true);
        if (!musicMuted && !paused) {
            music.play();
        }
    }

    public static void setSoundMuted(boolean muted) {
        soundMuted = muted;
    }

    /**
     * Muting pauses the current music; unmuting resumes it.
     */
    public static void setMusicMuted(boolean muted) {
        musicMuted = muted;
        if (music == null) {
            return;
        }
        if (muted) {
            music.pause();
        } else if (!paused) {
            music.play();
        }
    }

    public static void pauseAll() {
        paused = true;
        if (music != null) {
            music.pause();
        }
        for (ObjectLongMap.Entry<String> entry : lastIds) {
            Sound sound = MainGame.getAssets().getSound(entry.key);
            if (sound != null) {
                sound.pause();
            }
        }
    }

    public static void resumeAll() {
        paused = false;
        if (music != null && !musicMuted) {
            music.play();
        }
        for (ObjectLongMap.Entry<String> entry : lastIds) {
            Sound sound = MainGame.getAssets().getSound(entry.key);
            if (sound != null) {
                sound.resume();
            }
        }
    }
}
