/*
 * Frees TextureBlocks that a ResourceCache drops from a slot; other objects, such as raw byte
 * arrays, are left alone.
 */
package jp.co.calvotor.puyotsu.client.android.asset;

import jp.co.calvotor.puyotsu.base_d.android.TextureBlock;
import jp.co.calvotor.puyotsu.resource.Listener;

public final class ResourceReleaser implements Listener {

	/* --- Listener interface implementation --- */

	@Override
	public final void accept(Object obj) {
		if (obj instanceof TextureBlock) {
			((TextureBlock) obj).release();
		}
	}
}
