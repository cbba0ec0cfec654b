/*
 * A single readiness check that is passed to Loader's decode calls.
 */
package jp.co.calvotor.puyotsu.resource;

public interface Condition {
   boolean isReady();
}
