/*
 * Holds the resource identifier of the icon drawable.
 */
package com.norvovel.eruption.android;

public final class R$drawable {
	public static final int icon = 0x7f020000;
	public R$drawable() { super(); }
}
