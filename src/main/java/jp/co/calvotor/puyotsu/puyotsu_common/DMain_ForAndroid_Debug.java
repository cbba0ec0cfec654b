package jp.co.calvotor.puyotsu.puyotsu_common;

/**
 * ゲームメインクラス(DEBUG)
 *
 */
public class DMain_ForAndroid_Debug extends DPuyoEx_ForAndroid {}
