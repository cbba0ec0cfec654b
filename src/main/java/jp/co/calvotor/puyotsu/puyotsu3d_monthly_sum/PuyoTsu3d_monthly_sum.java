/*
 * Adds nothing to PPuyoEx and inherits all its setup and key mapping.
 */
package jp.co.calvotor.puyotsu.puyotsu3d_monthly_sum;

public class PuyoTsu3d_monthly_sum extends PPuyoEx {}
