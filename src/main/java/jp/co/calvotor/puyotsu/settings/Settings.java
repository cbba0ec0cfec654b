/*
 * Holds seven option bytes, applies their effects through Globals, and persists them with five
 * extra bytes in Globals.pageArray page 0. Option 1 mutes or unmutes audio, option 2 sets screen
 * orientation, option 3 toggles vibration and option 6 sets the volume, while options 0, 4 and 5
 * are only stored. Construction already applies the defaults, so Globals.audio, sceneInitializer,
 * vibration and volume must be set first. load either reads the page, which reapplies every
 * option, or falls back to the defaults and writes them. increaseOption and decreaseOption change
 * options in memory only, until save is called.
 */
package jp.co.calvotor.puyotsu.settings;

import android.content.pm.ActivityInfo;

import java.io.IOException;

import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;
import jp.co.calvotor.puyotsu.locallibrary.serial.StreamCodec;
import jp.co.calvotor.puyotsu.locallibrary.serial.Streamable;
import jp.co.calvotor.puyotsu.registry.Globals;

public class Settings implements Streamable {
    private static final String TAG = Settings.class.getName();
    private static final int SETTING_SESSION_VERSION = 0;
    /**
     * These are exclusive upper bounds per option: option 4 takes 0 to 3 and option 6 takes 0 to
     * 5, matching the volume steps.
     */
    private static final int[] MAX_VALUES = new int[] { 2, 2, 2, 2, 4, 2, 6 };
    /**
     * The defaults leave sound on, portrait orientation, vibration on and volume at 0.6.
     */
    private static final int[] DEFAULT_VALUES = new int[] { 0, 1, 1, 1, 1, 1, 3 };

    private final byte[] values = new byte[7];
    private final byte[] spare = new byte[7];
    private final byte[] extras = new byte[5];

    public Settings() {
        resetOptions(false);
    }

    /**
     * No range check is made here; the value is truncated to a byte and its effect is applied at
     * once.
     */
    private void setOption(final int option, final int value, final boolean save) {
        values[option] = (byte)value;
        applyOption(option, save);
    }

    private void applyOption(final int option, final boolean save) {
        switch (option) {
        case 1:
            applySound();
            break;
        case 2:
            applyDisplay(save);
            break;
        case 3:
            applyVibration();
            break;
        case 6:
            applyVolume();
            break;
        case 7:
            // 7 applies every option at once
            applySound();
            applyDisplay(save);
            applyVibration();
            applyVolume();
            break;
        default:
            break;
        }
    }

    private void resetOptions(final boolean save) {
        for (int index = 0; index < 7; index++) {
            setOption(index, DEFAULT_VALUES[index], save);
        }
    }

    /**
     * Values other than 0 and 1 leave the orientation unchanged, and save is passed through to the
     * scene initializer.
     */
    private void applyDisplay(final boolean save) {
        final int value = getOption(2);
        if (value == 0) {
            Globals.sceneInitializer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, save);
        } else if (value == 1) {
            Globals.sceneInitializer.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, save);
        }
    }

    private void applySound() {
        Globals.audio.setMuted(getOption(1) == 0);
    }

    private void applyVibration() {
        Globals.vibration.setEnabled(getOption(3) == 1);
    }

    private void applyVolume() {
        // Each step adds 0.2, so 3 gives 0.6, and other values leave the volume as it is.
        switch (getOption(6)) {
        case 0:
            Globals.volume.setVolume(0.0f);
            break;
        case 1:
            Globals.volume.setVolume(0.2f);
            break;
        case 2:
            Globals.volume.setVolume(0.4f);
            break;
        case 3:
            Globals.volume.setVolume(0.6f);
            break;
        case 4:
            Globals.volume.setVolume(0.8f);
            break;
        case 5:
            Globals.volume.setVolume(1.0f);
            break;
        default:
            break;
        }
    }

    public final int getOption(final int option) {
        // Masking reads the byte as unsigned, giving 0 to 255.
        return values[option] & 0xff;
    }

    public final void load() {
        final byte[] raw = Globals.pageArray[SETTING_SESSION_VERSION].encode();
        if (raw != null && raw.length > 0) {
            StreamCodec.deserialize(this, raw);
        } else {
            // With no stored data, the defaults are applied and then written back so the next load
            // finds a page.
            resetOptions(true);
            save();
        }
    }

    @Override
    public final void read(final DataReader reader) throws IOException {
        reader.read(values);
        reader.read(extras);
        // Reapplies every option after the bytes are read, so loading also sets mute, orientation,
        // vibration and volume.
        applyOption(7, true);
    }

    @Override
    public final void write(final DataWriter writer) throws IOException {
        writer.write(values);
        writer.write(extras);
    }

    public final void save() {
        // 7 option bytes followed by 5 extra bytes
        final byte[] raw = new byte[12];
        if (StreamCodec.serialize(this, raw)) {
            Globals.pageArray[SETTING_SESSION_VERSION].decode(raw);
        }
    }

    public final void increaseOption(final int option) {
        final int val = getOption(option) + 1;
        // Clamps to MAX_VALUES[option] - 1. For example, option 2 at 1 stays at 1, because 2 is
        // not below its bound of 2.
        setOption(option, (val < MAX_VALUES[option]) ? val : (MAX_VALUES[option] - 1), false);
    }

    public final void decreaseOption(final int option) {
        final int val = getOption(option) - 1;
        // Stops at 0 rather than going negative.
        setOption(option, (val >= 0) ? val : 0, false);
    }
}
