package jp.co.calvotor.puyotsu.puyotsu_common;

/**
 *
 * ゲームメインクラス(Release)
 */
public class DMain_ForAndroid_Release extends DPuyoEx_ForAndroid {}
