/*
 * Turns packed asset bytes into TextureBlocks for the streaming loader. openStream supplies the
 * byte source for a resource, and decode or decodeRange turn each length-prefixed block read from
 * it into a texture. Two compressed paletted formats, told apart by a leading magic int, are
 * expanded into pixelBuffer and then passed to decodeBitmap. decodeBitmap hands the bitmap to the
 * render state and waits for it to produce the TextureBlock. Because pixelBuffer is static and
 * shared by every instance, two decodes running at once would overwrite each other's pixels.
 */
package jp.co.calvotor.puyotsu.client.android.asset;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.calvotor.puyotsu.base_d.android.DBaseForAndroid;
import jp.co.calvotor.puyotsu.base_d.android.TextureBlock;
import jp.co.calvotor.puyotsu.data.binary.ByteUtil;
import jp.co.calvotor.puyotsu.loader.CancelException;
import jp.co.calvotor.puyotsu.platform.android.AndroidLocalStorage;
import jp.co.calvotor.puyotsu.resource.Condition;
import jp.co.calvotor.puyotsu.resource.Loader;

public class AssetBitmapLoader implements Loader {

	private DBaseForAndroid base;
	private AndroidLocalStorage cache;
	private InputStream stream;
	private static final String logTag = AssetBitmapLoader.class.getName();
	/**
	 * Holds HEADER_SIZE bytes copied from the source, followed by 256 rows of 256 one-byte pixels:
	 * 1078 + 65536 = 66614.
	 */
	private static final byte[] pixelBuffer = new byte[66614];
	private ZipInputStream zipStream;
	private byte[][] frames;
	private int bytesRead;
	private static final int HEADER_SIZE = 1078;
	private static final int TILED_MAGIC = 0x42424D50; // "BBMP"
	private static final int RLE_MAGIC = 0x43424D50; // "CBMP"

	public AssetBitmapLoader(DBaseForAndroid dBaseForAndroid) {
		this.base = dBaseForAndroid;
		this.cache = null;
		this.frames = new byte[0][];
	}

	@Override
	public final Object decode(Condition condition, int type, int index,
			byte[] data) throws CancelException {
		Object result = null;
		// Empty input yields null, which the caller stores as an empty slot.
		if (data.length == 0) {
			return null;
		}

		// Only type 0x7100 is handled; any other type returns null.
		switch (type) {
		case 28928: // 0x7100
			// Layout is an int length n, then n bytes of pixel data shared by every entry, then
			// one header of HEADER_SIZE + 4 bytes per entry. blockData joins the header of entry
			// index with the shared data. For n = 100 and index = 2, the header is copied from
			// offset 4 + 100 + 2 * 1082 = 2268.
			int firstBlockSize = 0;
			firstBlockSize = ByteUtil.readInt(data, 0);
			byte[] blockData = new byte[HEADER_SIZE + 4 + firstBlockSize];
			// shared pixel data goes after the per-entry header
			System.arraycopy(data, 4, blockData, HEADER_SIZE + 4, firstBlockSize);
			// header of the requested entry
			System.arraycopy(data, 4 + firstBlockSize + index * (HEADER_SIZE + 4),
					blockData, 0, HEADER_SIZE + 4);
			if (ByteUtil.readInt(blockData, 0) == TILED_MAGIC) {
				result = decodeTiled(condition, blockData);
			} else {
				result = decodeRle(condition, blockData);
			}
			break;
		}
		return result;
	}

	/**
	 * Decodes tiled/sparse image resources (custom format).
	 */
	private TextureBlock decodeTiled(Condition condition, byte[] data)
			throws CancelException {
		// Layout is magic at 0, height at 4, and HEADER_SIZE bytes copied verbatim from 8. Then
		// come one color byte per 16x8 tile, a bitmask with one bit per pixel, and the literal
		// pixel bytes. A 16-row band holds 256 / 8 = 32 tiles, which sizes the color table.
		int height = ByteUtil.readInt(data, 4);
		int colorPos = HEADER_SIZE + 8;
		int maskPos = colorPos + height / 16 * 32;
		int dataPos = maskPos + height * 256 / 8;
		System.arraycopy(data, 8, pixelBuffer, 0, HEADER_SIZE);
		int pos = HEADER_SIZE;
		// clear the rows not covered by the image
		int total = ((0x100 - height) * 256) - 1;
		while (total >= 0) {
			pixelBuffer[pos++] = 0;
			total--;
		}
		// After a band's 32 tiles, pos has moved 256 bytes, one row; adding 3840 = 15 * 256 skips
		// the band's other 15 rows to the start of the next band.
		int offset = 3840;
		for (int y = 0; y < height; y += 16) {
			for (int x = 0; x < 256; x += 8) {
				byte colorValue = data[colorPos++];
				int paramPos = pos;
				for (int rowBit = 0; rowBit < 16; rowBit++) {
					// One mask byte covers the 8 pixels of one tile row: a set bit takes the next
					// literal byte, and a clear bit takes the tile's color.
					int pixelMask = data[maskPos++];
					for (int colBit = 0; colBit < 8; colBit++) {
						if ((pixelMask & (1 << colBit)) == 0) {
							pixelBuffer[paramPos] = colorValue;
						} else {
							pixelBuffer[paramPos] = data[dataPos++];
						}
						paramPos++;
					}
					// Moves to the same column in the next row of the 256-wide buffer.
					paramPos += (256 - 8);
				}
				pos += 8;
			}
			pos += offset;
		}
		return decodeBitmap(condition, pixelBuffer);
	}

	/**
	 * Extracts the first entry from a zip file as a byte array.
	 */
	private byte[] readZipAsset(String assetName) throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(base.getAssets()
				.open(assetName));
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		// getSize returns -1 when the size is unknown; that gives a negative remainingBytes and
		// selects the read-to-end path below.
		long entrySize = zipEntry.getSize();
		if (Integer.MAX_VALUE < entrySize) {
			throw new RuntimeException(
					"file size is over max size!(limit is Integer.MAX_VALUE.) : zip file name="
							+ assetName + ", zip entry name="
							+ zipEntry.getName() + ", size=" + entrySize);
		}
		int remainingBytes = (int) entrySize;
		byte entryData[] = null;
		try {
			// The local header may not store the size, so the entry is read to its end.
			if (remainingBytes < 0) {
				ByteArrayOutputStream entryOut = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int chunkRead;
				while ((chunkRead = zipInputStream.read(chunk)) != -1) {
					entryOut.write(chunk, 0, chunkRead);
				}
				return entryOut.toByteArray();
			}
			entryData = new byte[remainingBytes];
			int offset = 0;
			int bytesRead;
			// Stops early at end of stream, and any unread tail of entryData stays zero.
			while (remainingBytes > 0
					&& (bytesRead = zipInputStream.read(entryData, offset,
							remainingBytes)) != -1) {
				offset += bytesRead;
				remainingBytes -= bytesRead;
			}
		} finally {
			// Also runs on the early return of the unknown-size path, so the archive is closed
			// either way.
			zipInputStream.close();
		}
		return entryData;
	}

	@Override
	public final Object decodeRange(Condition condition, int type, byte[] data)
			throws CancelException {
		int bmpMagic = 0;
		Object result = null;
		if (data.length == 0) {
			return null;
		}

		// 0x3000 passes the bytes through unchanged, 0x3100 is a ready-made image, and 0x3101
		// picks the format from its first int; other types give null.
		switch (type) {
		case 12288: // 0x3000
			result = data;
			break;
		case 12544: // 0x3100
			result = decodeBitmap(condition, data);
			break;
		case 12545: // 0x3101
			// Data with neither magic value goes straight to the bitmap decoder.
			bmpMagic = ByteUtil.readInt(data, 0);
			if (bmpMagic == TILED_MAGIC) {
				result = decodeTiled(condition, data);
			} else if (bmpMagic == RLE_MAGIC) {
				result = decodeRle(condition, data);
			} else {
				result = decodeBitmap(condition, data);
			}
			break;
		}
		return result;
	}

	/**
	 * Decodes a bitmap byte array via DBase controller.
	 */
	private TextureBlock decodeBitmap(Condition condition, byte[] data)
			throws CancelException {
		// Spins until something other than this method clears the render state's ready flag, then
		// takes the first TextureBlock produced. The bitmap is recycled on both the success and
		// cancel paths, since only the block is kept.
		Bitmap bitmap = base.getRenderer().getLayer().decodeBitmap(data);
		base.getRenderState().add(bitmap);
		base.getRenderState().markReady();
		while (base.getRenderState().isReady()) {
			// condition is the StreamLoader's cancel check, so a cancel while waiting resets the
			// render state and throws, which the loader treats as a rollback.
			if (condition.isReady()) {
				base.getRenderState().reset();
				bitmap.recycle();
				throw new CancelException();
			}
			Thread.yield();
		}
		TextureBlock textureBlock = base.getRenderState().getBlocks()[0];
		base.getRenderState().reset();
		bitmap.recycle();
		return textureBlock;
	}

	/**
	 * Decodes RLE-compressed image data into 8-bit paletted pixels.
	 */
	private TextureBlock decodeRle(Condition condition, byte[] data)
			throws CancelException {
		// Layout is magic at 0, HEADER_SIZE bytes from 4 copied verbatim, the height int at 1082,
		// then the run-length stream from 1086 to the end of data.
		int paletteOffset = 4;
		System.arraycopy(data, paletteOffset, pixelBuffer, 0, HEADER_SIZE);
		paletteOffset += HEADER_SIZE; // 1082
		// As in decodeTiled, the rows above the image are zeroed so the pixels fill the last
		// height rows.
		int row = (0x100 - ByteUtil.readInt(data, paletteOffset)) * 256;
		row--;
		int dataPos = HEADER_SIZE;
		// clear the rows not covered by the image
		while (row >= 0) {
			pixelBuffer[dataPos++] = 0;
			row--;
		}
		paletteOffset += 4;
		// The loop ends at data.length rather than after height rows, so the stream must not yield
		// more pixels than the buffer holds.
		while (paletteOffset < data.length) {
			byte indicator = data[paletteOffset++];
			// a zero byte is followed by the length of a run of zeros
			if (indicator == 0) {
				// Masking keeps lengths 1..255 positive; bytes 0x00 0x05 write five zero pixels,
				// while a length byte of 0 writes none.
				int runLength = (0xFF & data[paletteOffset++]) - 1;
				while (runLength >= 0) {
					pixelBuffer[dataPos++] = 0;
					runLength--;
				}
			} else {
				pixelBuffer[dataPos++] = indicator;
			}
		}
		return decodeBitmap(condition, pixelBuffer);
	}

	/* --- Loader interface implementation --- */

	@Override
	public final void close() {
		// Exceptions from closing are ignored and the fields are nulled, which lets openStream
		// accept the next request.
		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable throwable) {
			}
			stream = null;
		}
		if (zipStream != null) {
			try {
				zipStream.close();
			} catch (IOException ioexception) {
			}
			zipStream = null;
		}
	}

	@Override
	public final int getSize() {
		// StreamLoader reads this after a failure and records a nonzero value as its error code;
		// openStream resets it to zero.
		return bytesRead;
	}

	@Override
	public final InputStream openStream(int type, int index) throws IOException {
		bytesRead = 0;
		// A stream left open by the previous request is rejected, so close must run between
		// requests.
		if (stream != null) {
			throw new IllegalStateException();
		}
		switch (type) {
		// 4096 opens asset "f" + index directly, 4224 unpacks the first zip entry of that asset
		// into memory, and 4097 serves an in-memory frame. Any other type leaves stream null and
		// returns null.
		case 4096:
			String assetName = "f" + index;
			stream = base.getAssets().open(assetName);
			break;
		case 4224:
			stream = new ByteArrayInputStream(readZipAsset((new StringBuilder())
					.append("f").append(index).toString()));
			break;
		case 4097:
			stream = new ByteArrayInputStream(frames[index]);
			break;
		}
		return stream;
	}
}
