/*
 * Implements Volume on top of Mc3dBase: the constructor calls enableStereo, and setVolume hands
 * its value to setStereoFactor. Both calls end by calling Mc3dBase.onSuspend after the change.
 */
package jp.co.calvotor.puyotsu.platform.android;

import jp.co.calvotor.puyotsu.base_d.android.Mc3dBase;
import jp.co.calvotor.puyotsu.listener.Volume;

public final class AndroidStereoEffect implements Volume {

    public AndroidStereoEffect() {
        Mc3dBase.enableStereo();
        final StringBuilder sb = new StringBuilder("DStereoForAndroid#setParam(");
        sb.append(4.0f);
        sb.append(",");
        sb.append(100.0f);
        sb.append(")");
        sb.toString();
        Mc3dBase.onSuspend();
    }

    @Override
    public final void setVolume(final float n) {
        Mc3dBase.setStereoFactor(n);
        final StringBuilder sb = new StringBuilder("DStereoForAndroid#setFactor(");
        sb.append(n);
        sb.append(")");
        sb.toString();
        Mc3dBase.onSuspend();
    }
}
