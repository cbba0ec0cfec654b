package jp.co.calvotor.puyotsu.puyotsu_exp;

/**
 * アプリメインクラス
 */
public class PuyoTsu_exp extends PPuyoEx {}
