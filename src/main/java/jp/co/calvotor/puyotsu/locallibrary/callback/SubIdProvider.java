/*
 * Actable that also hands out a string ID through getEncryptionSubID.
 */
package jp.co.calvotor.puyotsu.locallibrary.callback;

/**
 * 暗号化IDを渡すためのインターフェース
 */
public interface SubIdProvider extends Actable {
    public String getEncryptionSubID();
}
