/*
 * Adds nothing to PPuyoEx, so it inherits all setup and key mapping.
 */
package jp.co.calvotor.puyotsu.puyotsu_tenkey;

public class PuyoTsu_tenkey extends PPuyoEx {}
