/*
 * Implements Tag as a final class with no fields or methods.
 */
package jp.co.calvotor.puyotsu.game;

public final class NullTag implements Tag
{
}
