/*
 * Stand-in for the Nokia UI API's Sound, on top of MIDP 2.0 (no registry
 * serves the Nokia UI API). The phone's speaker is a device: this keeps the
 * tune, gain and playing state and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private int type;
    private int gain;
    private int loops;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void play(int loop) {
        loops = loop;
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
