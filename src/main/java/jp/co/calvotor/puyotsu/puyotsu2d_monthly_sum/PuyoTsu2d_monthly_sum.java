/*
 * Adds nothing to PPuyoEx, so all of its behavior, including the game loop wiring, is inherited.
 */
package jp.co.calvotor.puyotsu.puyotsu2d_monthly_sum;

public class PuyoTsu2d_monthly_sum extends PPuyoEx {
}
