/*
 * Holds the resource identifier of the app_name string.
 */
package com.norvovel.eruption.android;

public final class R$string {
	public static final int app_name = 0x7f030000;
	public R$string() { super(); }
}
