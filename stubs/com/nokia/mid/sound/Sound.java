package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone API's Sound, which no registry serves. The emulated phone has no
 * speaker: nothing is heard, and the state tells whether the tune was played or stopped.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    /**
     * Silent, and unlike Nokia's Sound it stays playing until stop.
     */
    public void play(int loops) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
