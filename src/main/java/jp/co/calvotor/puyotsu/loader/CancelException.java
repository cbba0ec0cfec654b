/*
 * Thrown when StreamLoader's cancel flag is seen mid-load, so uncommitted entries get rolled back.
 */
package jp.co.calvotor.puyotsu.loader;

public final class CancelException extends Exception {
	public CancelException() {
	}
}
