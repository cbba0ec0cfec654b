/*
 * Round-trips RegData fields through save and load. Each test drops the singleton, writes fields
 * with setData and saves. It then drops the singleton again so getInstance builds a fresh object,
 * and loads before reading. Field 2 is never written, yet it reads "0000" after load in both
 * tests.
 */
package jp.co.calvotor.puyotsu.savedata;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegDataTest {
    @Test
    public void savedFieldsComeBackAfterLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RegData.clearInstance();
        RegData data = RegData.getInstance(activity);
        data.setData(0, "123456789012345".getBytes());
        data.setData(7, "42".getBytes());
        data.save();

        // Dropping the instance here means the values read below must come from what save stored,
        // not from the object that wrote them.
        RegData.clearInstance();
        RegData loaded = RegData.getInstance(activity);
        loaded.load();
        assertEquals("123456789012345", new String(loaded.getData(0)));
        assertEquals("42", new String(loaded.getData(7)));
        assertEquals("0000", new String(loaded.getData(2)));
    }

    @Test
    public void anEmptyLastFieldAndANullFieldLoadAsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        RegData.clearInstance();
        RegData data = RegData.getInstance(activity);
        // A null field here and an empty last field (7) both come back as an empty string.
        data.setData(3, null);
        data.setData(7, new byte[0]);
        data.save();

        RegData.clearInstance();
        RegData loaded = RegData.getInstance(activity);
        loaded.load();
        assertEquals("", new String(loaded.getData(3)));
        assertEquals("", new String(loaded.getData(7)));
        assertEquals("0000", new String(loaded.getData(2)));
    }
}
