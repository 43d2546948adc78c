import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 Class for processing all sound
 */
class SoundManager
        implements SoundListener {
    // All sound data is here
    private volatile boolean disabled; // Flag to stop all sounds
    /**
     * A play starts only if its priority is at least this value. Effects use 3 and ambient uses 1.
     * It drops to 0 on any state change, on enable, and when a play throws.
     */
    private volatile int priority; // Sound priority
    // Sound ambient loop theme
    private Sound ambient;
    // Sound effects
    private Sound effect02;
    private Sound effect03;
    private Sound effect04;
    private Sound effect05;
    private Sound effect06;
    private Sound effect07;
    private Sound effect08;
    private Sound effect09;

    /**
     Class constructor
     */
    public SoundManager() {
        // All plays are ignored until enable is called.
        disabled = true;
        priority = 0;

        // Sound ambient loop theme
        ambient = null;
        // Sound effects
        effect02 = null;
        effect03 = null;
        effect04 = null;
        effect05 = null;
        effect06 = null;
        effect07 = null;
        effect08 = null;
        effect09 = null;

        // So.. Load all
        ambient = loadSound("ele01a.ott");
        effect02 = loadSound("ele02.ott");
        effect03 = loadSound("ele03.ott");
        effect04 = loadSound("ele04.ott");
        effect05 = loadSound("ele05.ott");
        effect06 = loadSound("ele06.ott");
        effect07 = loadSound("ele07.ott");
        effect08 = loadSound("ele08.ott");
        effect09 = loadSound("ele09.ott");

        // Set sound listener for loop sounds
        ambient.setSoundListener(this);
        // Set sound listener for interruption sounds
        effect02.setSoundListener(this);
        effect03.setSoundListener(this);
        effect04.setSoundListener(this);
        effect05.setSoundListener(this);
        effect06.setSoundListener(this);
        effect07.setSoundListener(this);
        effect08.setSoundListener(this);
        effect09.setSoundListener(this);
    }

    /**
     Sound interruption processing
     @param sound Sound added
     @param state State after interruption
     */
    public final void soundStateChanged(Sound sound, int state) {
        if (!disabled) {
            // Any state change of any clip clears priority, which lets ambient or a new effect
            // start.
            priority = 0;

            // If it was not the short sounds, resume playing ambient
            if (sound != effect02 &&
                    sound != effect06
                    && sound != effect08
                    && sound != effect09
                    && sound != ambient
                    && state == 1) {
                // State 1 is SOUND_STOPPED. When effect 03, 04, 05 or 07 stops, the theme
                // restarts. Effects 02, 06, 08 and 09 leave it off.
                playAmbient(1);
            }
        }
    }

    /**
     Stop all sound data
     */
    public final void stopAll() {
        // Disable sounds
        setDisabled(true);

        // State 0 is SOUND_PLAYING, so only playing clips are stopped.
        if (ambient.getState() == 0) {
            ambient.stop();
        }

        if (effect02.getState() == 0) {
            effect02.stop();
        }

        if (effect03.getState() == 0) {
            effect03.stop();
        }

        if (effect04.getState() == 0) {
            effect04.stop();
        }

        if (effect05.getState() == 0) {
            effect05.stop();
        }

        if (effect06.getState() == 0) {
            effect06.stop();
        }

        if (effect07.getState() == 0) {
            effect07.stop();
        }

        if (effect08.getState() == 0) {
            effect08.stop();
        }

        if (effect09.getState() == 0) {
            effect09.stop();
        }

        // Stop vibro
        DeviceControl.stopVibra();
    }

    /**
     Start all sound data
     */
    public final void enable() {
        // Enable sounds and reset priority
        setDisabled(false);

        // Cleared so that a priority held when sounds were stopped cannot block the first play.
        priority = 0;
    }

    /**
     Start playg ambient sound, depending on level
     @param level Level number
     */
    public final void startAmbient(int level) {
        // Levels up to 8 use theme a; later levels use theme b.
        if (level <= 8) {
            ambient = loadSound("ele01a.ott");
        } else {
            ambient = loadSound("ele01b.ott");
        }

        // Set listener for ambient sound
        ambient.setSoundListener(this);

        // Start play
        playAmbient(1);
    }

    /**
     If trying to play ambient sound, do the following
     @param newPriority New sound priority
     */
    private synchronized void playAmbient(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    // Loop count 0 repeats the theme until it is stopped.
                    ambient.play(0);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Stop ambient sound
     */
    public final void stopAmbient() {
        if (ambient.getState() == 0) {
            ambient.stop();
        }
    }

    /**
     Play sound
     */
    public final void playEffect02() {
        // All public effect calls use priority 3, so an effect can replace a playing effect or the
        // theme.
        playEffect02(3);
    }

    /**
     Play sound effect 02
     @param newPriority New sound priority
     */
    private synchronized void playEffect02(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    // The theme stops before each effect. Only effects 03, 04, 05 and 07 bring it
                    // back when they stop.
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    // Loop count 1 plays the effect once.
                    effect02.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect04() {
        playEffect04(3);
    }

    /**
     Play sound effect 04
     @param newPriority New sound priority
     */
    private synchronized void playEffect04(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect04.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect05() {
        playEffect05(3);
    }

    /**
     Play sound effect 05
     @param newPriority New sound priority
     */
    private synchronized void playEffect05(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect05.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect06() {
        playEffect06(3);
    }

    /**
     Play sound effect 06
     @param newPriority New sound priority
     */
    private synchronized void playEffect06(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect06.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect07() {
        playEffect07(3);
    }

    /**
     Play sound effect 07
     @param newPriority New sound priority
     */
    private synchronized void playEffect07(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect07.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect08() {
        playEffect08(3);
    }

    /**
     Play sound effect 08
     @param newPriority New sound priority
     */
    private synchronized void playEffect08(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect08.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Play sound
     */
    public final void playEffect09() {
        playEffect09(3);
    }

    /**
     Play sound effect 09
     @param newPriority New sound priority
     */
    private synchronized void playEffect09(int newPriority) {
        if (!disabled) {
            if (newPriority >= priority) {
                try {
                    if (ambient.getState() == 0) {
                        ambient.stop();
                    }

                    effect09.play(1);
                    priority = newPriority;
                } catch (Exception e) {
                    priority = 0;
                }
            }
        }
    }

    /**
     Short vibro
     */
    public final void vibrateShort() {
        try {
            // Frequency 50 of the 0 to 100 range, for 100 ms. vibrateLong uses 500 ms.
            DeviceControl.startVibra(50, 100);
        } catch (Exception e) {
        }
    }

    /**
     Long vibro
     */
    public final void vibrateLong() {
        try {
            DeviceControl.startVibra(50, 500);
        } catch (Exception e) {
        }
    }

    /**
     Set sounds disabled
     @param aDisabled aDisabled status
     */
    private synchronized void setDisabled(boolean aDisabled) {
        // Synchronized with the play methods, so it waits for a play in progress.
        disabled = aDisabled;
    }

    /**
     Load sound
     */
    private synchronized Sound loadSound(String aSoundData) {
        ByteArrayOutputStream outputSound;

        try {
            InputStream inputSound = getClass().
                    getResourceAsStream("/ott/" + aSoundData);
            outputSound =
                    new ByteArrayOutputStream(320);
            byte[] inputBuffer = new byte[320];

            int nread;
            while ((nread = inputSound.read(inputBuffer)) > 0) {
                outputSound.write(inputBuffer, 0, nread);
            }

            outputSound.close();
            inputSound.close();
        } catch (Exception e) {
            return null;
        }

        byte[] soundData = outputSound.toByteArray();
        outputSound = null;

        try {
            // Type 1 is Sound.FORMAT_TONE, the format of the .ott tone data.
            return new Sound(soundData, 1);
        } catch (Exception e) {
            return null;
        }
    }
}
