/*
 * Acts as the game's host view. The constructor installs a MonthlySumScreenHandler as the game
 * loop and registers this object as key mapper and input listener. Positions become cell indexes:
 * they are converted to screen coordinates through the renderer and looked up in
 * Globals.sharedCache. Android key codes become single-bit masks.
 */
package jp.co.calvotor.puyotsu.puyotsu3d_monthly_sum;

import android.view.KeyEvent;

import jp.co.calvotor.puyotsu.app.BitMaskProvider;
import jp.co.calvotor.puyotsu.app.KeyMapper;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * ゲームメインクラス
 *
 */
public class PPuyoEx extends DBaseForAndroid implements KeyMapper, BitMaskProvider {
    
    public PPuyoEx() {
        setGameLoop(new MonthlySumScreenHandler( this));
        setKeyMapper( this);
        setInputListener( this);
    }

    @Override
    public final int getCellIndex(float x, float y) {
        // Despite the names, these hold the x and y positions converted to screen coordinates, not
        // sizes.
        int nScreenWidth = getRenderer().toScreenX(x);
        int nScreenHeight = getRenderer().toScreenY(y);
        int nCellIndex = Globals.sharedCache.cellAt(nScreenWidth, nScreenHeight);
        return nCellIndex;
    }

    @Override
    public final int getBitMask(int nCommand) {
        int anBit = 0;
        // ボタン
        if ((nCommand >= KeyEvent.KEYCODE_0) && (nCommand <= KeyEvent.KEYCODE_9)) {
            // Keys 0 to 9 map to bits 0 to 9; for example, key 3 gives 1 << 3 = 8.
            anBit = 1 << (nCommand - KeyEvent.KEYCODE_0);
        } else {
            // Each listed key gets one distinct bit: star 10, pound 11, up 12, left 13, right 14,
            // down 15, center 16 and back 20. Any other key leaves the result at 0, so masks can
            // be ORed without overlap.
            switch(nCommand) {
            case KeyEvent.KEYCODE_STAR: anBit = 1024;  break;
            case KeyEvent.KEYCODE_POUND: anBit = 2048;  break;
            case KeyEvent.KEYCODE_DPAD_UP: anBit = 4096;  break;
            case KeyEvent.KEYCODE_DPAD_LEFT: anBit = 8192;  break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: anBit = 16384; break;
            case KeyEvent.KEYCODE_DPAD_CENTER: anBit = 65536; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: anBit = 32768; break;
            case KeyEvent.KEYCODE_BACK:
                anBit = 1048576;   break;
            }
        }

        return anBit;
    }
    
}
