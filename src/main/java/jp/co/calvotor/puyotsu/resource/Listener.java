/*
 * A callback that receives one result object through accept.
 */
package jp.co.calvotor.puyotsu.resource;

public interface Listener {
   void accept(Object result);
}
