package jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.app.BitMaskProvider;
import jp.co.calvotor.puyotsu.app.KeyMapper;
import jp.co.calvotor.puyotsu.registry.Globals;

public class PPuyoEx extends DBaseForAndroid implements KeyMapper, BitMaskProvider {
    public PPuyoEx() {
        super();
        setGameLoop(new MonthlySumBridge(this));
        setKeyMapper(this);
        setInputListener(this);
    }

    @Override
    public final int getCellIndex(float x, float y) {
        // Screen coordinates are converted to logical ones before the cell lookup.
        return Globals.sharedCache.cellAt(getRenderer().toScreenX(x),
                getRenderer().toScreenY(y));
    }

    @Override
    public final int getBitMask(int keyCode) {
        int mask;

        // Key codes 7 to 16 map to bits 0 to 9. For example, 9 gives 1<<2 = 0x4.
        if (7 <= keyCode && keyCode <= 16) {
            return 1 << (keyCode - 7);
        }

        // The remaining known keys each take one fixed bit from 0x400 up. Unknown keys give 0,
        // meaning no input.
        switch (keyCode) {
        case 4:
            mask = 0x100000;
            break;
        case 17:
            mask = 0x400;
            break;
        case 18:
            mask = 0x800;
            break;
        case 19:
            mask = 0x1000;
            break;
        case 20:
            mask = 0x8000;
            break;
        case 21:
            mask = 0x2000;
            break;
        case 22:
            mask = 0x4000;
            break;
        case 23:
            mask = 0x10000;
            break;
        default:
            mask = 0;
            break;
        }

        return mask;
    }
}
