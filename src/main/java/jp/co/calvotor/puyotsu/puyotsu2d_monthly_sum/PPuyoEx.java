/*
 * Android host class that wires a MonthlySumBridge in as the game loop and registers itself for
 * key mapping and input. getBitMask turns Android key codes into single-bit flags. getCellIndex
 * converts touch coordinates to screen coordinates through the renderer, then looks the cell up in
 * Globals.sharedCache.
 */
package jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum;

import android.view.KeyEvent;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.app.BitMaskProvider;
import jp.co.calvotor.puyotsu.app.KeyMapper;
import jp.co.calvotor.puyotsu.registry.Globals;

public class PPuyoEx extends DBaseForAndroid implements KeyMapper, BitMaskProvider {
    public PPuyoEx() {
        super();
        // The bridge's constructor casts this object and calls configureDisplay and initialize on
        // it, so those run before this constructor finishes.
        setGameLoop(new MonthlySumBridge(this));
        setKeyMapper(this);
        setInputListener(this);
    }

    @Override
    public final int getCellIndex(float x, float y) {
        return Globals.sharedCache.cellAt(getRenderer().toScreenX(x),
                getRenderer().toScreenY(y));
    }

    @Override
    public final int getBitMask(int keyCode) {
        int mask;

        // Keys 0 to 9 map to bits 0 to 9. For example, key 2 gives 1<<2 = 0x4.
        if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }

        // Each key below gets its own bit: star 10, pound 11, up 12, left 13, right 14, down 15,
        // center 16 and back 20. Because these don't overlap the digit bits 0 to 9, masks for
        // several keys can be OR-ed together, and unmapped keys give 0.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            mask = 0x100000;
            break;
        case KeyEvent.KEYCODE_STAR:
            mask = 0x400;
            break;
        case KeyEvent.KEYCODE_POUND:
            mask = 0x800;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            mask = 0x1000;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            mask = 0x8000;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            mask = 0x2000;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            mask = 0x4000;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            mask = 0x10000;
            break;
        default:
            mask = 0;
            break;
        }

        return mask;
    }
}
