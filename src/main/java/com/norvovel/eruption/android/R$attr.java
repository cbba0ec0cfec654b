/*
 * Empty resource class for attributes that declares no identifiers.
 */
package com.norvovel.eruption.android;

public final class R$attr {
	public R$attr() { super(); }
}
