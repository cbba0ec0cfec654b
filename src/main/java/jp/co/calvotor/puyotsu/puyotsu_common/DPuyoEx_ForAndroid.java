package jp.co.calvotor.puyotsu.puyotsu_common;

import jp.co.calvotor.puyotsu.app.BitMaskProvider;
import jp.co.calvotor.puyotsu.app.KeyMapper;
import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * ゲームメインクラス
 *
 */
public class DPuyoEx_ForAndroid extends DBaseForAndroid implements KeyMapper, BitMaskProvider {
    
    public DPuyoEx_ForAndroid() {
        setGameLoop(new CommonScreenHandler( this));
        setKeyMapper( this);
        setInputListener( this);
    }

    @Override
    public final int getCellIndex(float x, float y) {
        // The cell lookup takes screen coordinates, not view coordinates.
        int nScreenWidth = getRenderer().toScreenX(x);
        int nScreenHeight = getRenderer().toScreenY(y);
        int nCellIndex = Globals.sharedCache.cellAt(nScreenWidth, nScreenHeight);
        return nCellIndex;
    }

    @Override
    public final int getBitMask(int nCommand) {
        int anBit = 0;
        // ボタン
        if ((nCommand >= 7) && (nCommand <= 16)) {
            // Commands 7 to 16 map to bits 0 to 9; for example, 10 gives 1 << 3 = 8.
            anBit = 1 << (nCommand - 7);
        } else {
            switch(nCommand) {
            case 17: anBit = 1024;  break;
            case 18: anBit = 2048;  break;
            case 19: anBit = 4096;  break;
            case 21: anBit = 8192;  break;
            case 22: anBit = 16384; break;
            case 23: anBit = 65536; break;
            case 20: anBit = 32768; break;
            case 4:
                anBit = 1048576;   break;
            }
        }

        return anBit;
    }
    
}
