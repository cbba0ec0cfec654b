/*
 * Declares no members, so it serves only as a shared type for implementers.
 */
package jp.co.calvotor.puyotsu.game;

public interface Tag {

}
