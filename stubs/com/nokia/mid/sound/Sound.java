/*
 * Stand-in for the phone's Nokia Sound API (com.nokia.mid.sound), which no registry serves. There is
 * no audio: a Sound keeps its state (0 playing, 1 stopped) and tells its listener of each change.
 * A play with a loop count of 0 repeats until stopped; any other count ends on its own after a
 * nominal half second per pass, as a clip on a phone ends when its tones are done.
 */
package com.nokia.mid.sound;

import java.util.Timer;
import java.util.TimerTask;

public class Sound {
    private static final long PASS_MILLIS = 500;
    private static final Timer clock = new Timer();

    private int state = 1;
    private SoundListener listener;
    private TimerTask end;

    /**
     * Data and type are ignored here, unlike Nokia's Sound, which builds the clip from them.
     */
    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        synchronized (this) {
            cancelEnd();
            if (loop != 0) {
                end = new TimerTask() {
                    public void run() {
                        stop();
                    }
                };
                clock.schedule(end, PASS_MILLIS * loop);
            }
        }
        changeState(0);
    }

    public void stop() {
        synchronized (this) {
            cancelEnd();
        }
        changeState(1);
    }

    public int getState() {
        return state;
    }

    public void setSoundListener(SoundListener soundListener) {
        listener = soundListener;
    }

    private void cancelEnd() {
        if (end != null) {
            end.cancel();
            end = null;
        }
    }

    private void changeState(int newState) {
        state = newState;
        if (listener != null) {
            listener.soundStateChanged(this, newState);
        }
    }
}
