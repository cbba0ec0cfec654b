/*
 * Keeps eight byte-array slots as one process-wide instance and moves them to and from local
 * storage as a fixed 100-byte record. write joins the slots as strings separated by commas and
 * pads the result with zero bytes. read takes 100 bytes back, trims them and splits them again.
 * load fetches the stored bytes through the codec, or falls back to the defaults when nothing
 * comes back. save serializes into a 100-byte buffer and hands it to the codec only when
 * serializing succeeds.
 */
package jp.co.calvotor.puyotsu.savedata;

import android.app.Activity;

import java.io.IOException;

import jp.co.calvotor.puyotsu.listener.Codec;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataReader;
import jp.co.calvotor.puyotsu.locallibrary.serial.DataWriter;
import jp.co.calvotor.puyotsu.locallibrary.serial.Streamable;
import jp.co.calvotor.puyotsu.locallibrary.serial.StreamCodec;
import jp.co.calvotor.puyotsu.platform.android.AndroidLocalStorage;

/**
 * 登録用セーブデータを管理するためのクラスです。
 */
public class RegData implements Streamable {
	/** ログ用のタグ */
	private static final String TAG = RegData.class.getName();

	/** インスタンス ： 登録用セーブデータの保存の為、単一化する */
	private static RegData instance = null;

	/** 格納データ */
	private byte[][] data = new byte[8][];

	/** 記憶データ転送用のインターフェイス */
	private Codec codec;

    /**
     * コンストラクタ
     */
    private RegData(Activity activity) {
		// The codec is created once per instance, and load and save both go through it.
		codec = new AndroidLocalStorage(activity, 1);
    	initDefaults();
    }

	/**
	 * オブジェクト取得
	 */
	public static RegData getInstance() {
		// Returns null until getInstance(Activity) has run, and again after clearInstance.
		return instance;
	}

	/**
	 * オブジェクト取得
	 */
	public static RegData getInstance(Activity activity) {
		// Only the first call uses the activity; later calls return the existing instance.
		if(instance == null){
			instance = new RegData(activity);
		}

		return instance;
	}

	/**
	 * コピー
	 */
	private static byte[] copyBytes(byte[] aSrc) {
		byte[] dst = null;

		// A null source gives null; otherwise the data is copied element by element, so callers
		// never share the stored arrays.
		if (aSrc != null) {
			dst = new byte[aSrc.length];
			for(int i=0; i < dst.length; i++){
				dst[i] = aSrc[i];
			}
		}

		return dst;
	}

	/**
	 * 記憶領域の解放
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * 初期化
	 */
	private void initDefaults() {
		// カウントデータ
		data[0] = "000000000000000".getBytes();
		// Once write joins these defaults they take 15+15+4+2+2+2+2+2 = 44 bytes plus 7 commas, 51
		// bytes, which leaves 49 bytes of padding.
		data[1] = "000000000000000".getBytes();
		data[2] = "0000".getBytes();
		data[3] = "00".getBytes();
		data[4] = "00".getBytes();
		data[5] = "00".getBytes();
		// 進行更新
		data[6] = "00".getBytes();
		data[7] = "00".getBytes();
	}

	/**
	 * 格納データ設定
	 *
	 * @param aID 格納ID
	 * @param aData 格納データ
	 */
	public final void setData(int aID, byte[] aData) {
		String message = "RegData.setData(int, byte[]) Invalid ID = "+aID;

		// aID must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
		data[aID] = copyBytes(aData);
	}

	/**
	 * デシリアライズ
	 *
	 * @param input 入力ストリーム
	 */
	@Override
	public final void read(DataReader input) throws IOException{
		// 格納データ取得
		byte[] buf = new byte[100];
		// The buffer is 100 bytes, which matches the record size that write produces.
		input.read(buf);

		// 離します
		String dst = new String(buf);
		// trim strips the trailing zero bytes, because String.trim removes characters at or below
		// a space.
		dst = dst.trim();
		// A limit of -1 keeps empty tokens, so empty slots survive; fewer than 8 tokens makes the
		// loop below throw, and extra tokens are ignored.
		String[] tokens = dst.split(",", -1);
		String message = "RegData.deserialize(ExDataInputStream) token error ; "+tokens.length + "/8";

		for(int i=0; i < 8; ++i) {
			data[i] = tokens[i].getBytes();
		}
	}

	/**
	 * シリアライズ
	 *
	 * @param output 出力ストリーム
	 */
	@Override
	public final void write(DataWriter output)
	throws IOException {
		// 繋ぎます
		String dst = "";

		// 連結状態もってく
		int loop = this.data.length-1;
		for(int i=0; i < loop; ++i) {
			// Slots 0 to 6 each end with a comma; a null slot is written as an empty string.
			dst += (this.data[i] != null ? new String(this.data[i]) : "") + ",";
		}
		dst += (this.data[this.data.length-1] != null ? new String(this.data[this.data.length-1]) : "");
		byte[] buf = dst.getBytes();

		String message = "RegData.serialize(ExDataOutputStream) size error ; " + buf.length + "/100";

		output.write(buf);

		// 大きさ足りないです
		if(buf.length < 100) {
			// A new array is already zero-filled; a record longer than 100 bytes is written
			// without padding.
			byte[] empty = new byte[100 - buf.length];
			for(int i=0; i < empty.length; ++i) {
				empty[0] = 0;
			}
			output.write(empty);
		}
	}

	/**
	 * 格納データ取得
	 *
	 * @param aID 格納ID
	 * @return 格納データ
	 */
	public final byte[] getData(int aID) {
		String message = "RegData.getData(int) Invalid ID = "+aID;

		// Returns a copy, so changes to the result do not affect the slot.
		return copyBytes(data[aID]);
	}

	/**
	 * データのロード
	 */
	public final void load() {
		// Null or empty bytes from the codec mean nothing was stored, so the defaults are used.
		byte[] dst = codec.encode();

		if(dst != null && dst.length > 0) {
			// デシリアライズ
			StreamCodec.deserialize(this, dst);
		} else {
			// 新規データで始まりです
			initDefaults();
		}
	}

	/**
	 * データのセーブ
	 */
	public final void save() {
		// When serialize returns false nothing is stored, and the previously saved data stays as
		// it was.
		byte[] dst = new byte[100];

		boolean result = false;

		// シリアライズ書き込み
		result = StreamCodec.serialize(this, dst);
		if(result == true)
		{
			// 保存します
			codec.decode(dst);
		}
	}
}
