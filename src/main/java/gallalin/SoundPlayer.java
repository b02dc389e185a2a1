package gallalin;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/**
 * Handles the melody playing and stopping of the vibration on Nokia devices.
 * The melodies are stored as raw byte arrays.
 */
class SoundPlayer {
    
    /**
     * Each melody is tone data handed to Sound unchanged in FORMAT_TONE.
     */
    private final static byte[] startMelody = { 0x02, 0x4A, 0x3A, (byte)0x80,
        0x40, 0x00, (byte)0xF3, 0x48, 0x22, (byte)0xC3, 0x4C, 0x35, 0x02,
        (byte)0xAC, 0x22, (byte)0xC0, 0x00};
    
    private final static byte[] catchMelody = { 0x02, 0x4A, 0x3A, (byte)0x80,
        0x40, 0x01, 0x52, 0x48, 0x2D, 0x02, 0x71, 0x49, 0x18, 0x20, (byte)0xD4,
    	0x12, 0x72, 0x00, 0x00};
    
    private final static byte[] missMelody = { 0x02, 0x4A, 0x3A, (byte)0x80,
        0x40, 0x00, (byte)0xD2, (byte)0xC8, 0x31, 0x03, (byte)0x90, 0x23, 0x12,
        (byte)0xB0, 0x00};
    
    private final static byte[] endMelody = { 0x02, 0x4A, 0x3A, (byte)0x80,
    	0x40, 0x06, (byte)0xB2, 0x08, 0x22, (byte)0x82, (byte)0xC8, 0x2C,
        (byte)0xC3, 0x0C, 0x34, (byte)0x83, 0x4C, 0x30, (byte)0xC2, (byte)0xC8,
        0x2C, (byte)0xC2, 0x6C, 0x22, (byte)0x82, 0x2C, 0x2A, (byte)0xC2,
        (byte)0xC8, 0x2C, (byte)0xC2, (byte)0xCC, 0x2C, (byte)0x83, 0x4C, 0x49,
    	0x16, 0x13, 0x21, 0x14, 0x10, (byte)0x81, 0x14, 0x13, 0x41, 0x36, 0x11,
        0x62, 0x0D, 0x20, (byte)0xD3, 0x12, 0x45, (byte)0x88, 0x38, (byte)0xC3,
        0x4C, 0x30, (byte)0xC2, (byte)0xCC, 0x26, (byte)0x82, 0x2C, 0x26,
        (byte)0xC2, (byte)0xD0, 0x2C, (byte)0xD3, 0x50, 0x49, 0x16, (byte)0x93,
        0x41, 0x16, 0x20, (byte)0xD3, 0x0C, 0x10, (byte)0xB1, 0x00, 0x00};
    
    
    private final static byte[] victoryMelody = { 0x02, 0x4A, 0x3A,
        (byte)0x80, 0x40, 0x04, 0x11, (byte)0xE8, 0x2C, (byte)0xD3, 0x10, 0x2C,
    	(byte)0xC2, 0x6C, 0x2C, (byte)0xC3, 0x0C, 0x34, (byte)0xC2, (byte)0xCC,
    	0x2A, (byte)0xD2, (byte)0xD0, 0x2A, (byte)0xC2, 0x6C, 0x22, (byte)0xD2,
    	0x70, 0x2A, (byte)0xC2, 0x0C, 0x2C, (byte)0xD3, 0x10, 0x2C, (byte)0xC2,
    	0x6C, 0x2C, (byte)0xC3, 0x0C, 0x34, (byte)0xC2, (byte)0xCC, 0x2A,
        (byte)0xC3, 0x4C, 0x30, (byte)0xC3, (byte)0x8C, 0x34, (byte)0x83, 0x4C,
    	0x00 };       
    
    /**
     * Signs, whether the module has been stopped.
     */
    private volatile boolean stopped = true;
    /**
     * Identifies a media player, which is played back.
     */
    private Sound sound = null;
    /** 
     * Priority of the sound. The higher value associated with a sound, the more
     * important the sound.
     */
    private volatile int priority;

    /** 
     * The constructor initializes the priority to zero. 
     */
    SoundPlayer() {
        priority = 0;
    }

    /**
     * Determines whether the sound playing is enabled. Always true.
     */
    boolean isSoundEnabled() {
        return true;
    }

    /**
     * Determines whether the vibration is enabled. Always true.
     */    
    boolean isVibraEnabled() { 
        return true; 
    }

    /**
     * The flag is set first, then playback and vibration are both halted, even if nothing is
     * active.
     */
    void stop() {
        setStopped(true);
  
        // sound stays null until the first play() call.
        if (sound != null) sound.stop();
        DeviceControl.stopVibra();
    }

    /**
     * Priorities are start 1, miss 2, catch 3 and result 4. A playing melody is interrupted only
     * by a strictly higher one, so a catch during another catch is dropped.
     */
    void playCatch() {
        play(3, catchMelody);
    }

    void playMiss() {
        play(2, missMelody);
    }

    void playStart() {
        play(1, startMelody);
    }    
    
    
    /**
     * Both outcomes use priority 4, so either one interrupts any other melody but not each other.
     */
    void playResult(boolean success) {
        if (success) play(4, victoryMelody);
        else play(4, endMelody);
    }		
    
    
	/** 
	 * Plays the specified sound melody on the Nokia device.
	 * If a sound is already being played back, it is only replaced
	 * when the given melody has a higher priority.
	 */
	private void play(int prior, byte array[]) {
        try {
            // When idle, a new Sound is always created, and the priority is reset to this
            // melody's.
            if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
                sound = new Sound(array, Sound.FORMAT_TONE);
                sound.setGain(200);
                // The argument 1 plays the melody once.
                sound.play(1);
                priority = prior;
            } else if (prior > priority) {
                // The current object is stopped and reloaded rather than replaced.
                sound.stop();
                sound.init(array, Sound.FORMAT_TONE);
                sound.play(1);
                priority = prior;
            }
        } catch (Exception e) {
            // On failure the priority drops to 0, so the next request of any priority (all are at
            // least 1) can replace what is playing.
            priority = 0;
        }
    }
    
	/** 
     * Clears the stopped flag.
	 */
    void resume() {
        setStopped(false);
    }	
        
    /**
     * The field is also volatile, so reads elsewhere see the latest value without locking.
     */
    private synchronized void setStopped(boolean stopped) {
        this.stopped = stopped;
    }    
}
