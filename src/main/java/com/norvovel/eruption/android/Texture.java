/*
 * Wraps a native texture object so Java code can create it, fill or read its image levels and
 * palette, and build or drop its GL object. Every native call takes the handle from getNtvPointer,
 * and most return a status code that is handed to throwEx. ptr_info is a second native handle:
 * NtvInitInfo or NtvCreate sets it up through ex[0], the image-buffer calls receive it, and
 * dispose releases it. setImage with a Bitmap checks the bitmap config against the requested pixel
 * format, then copies the pixels into a cached ByteBuffer before handing them to native code.
 */
package com.norvovel.eruption.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class Texture extends Object3D
{
	/**
	 * Pixel format codes passed to NtvCreate, getImage and setImage; setImage with a Bitmap
	 * accepts only RGB565, RGBA4444, RGBA, L and A.
	 */
	public static final int MCE_PIXEL_FORMAT_UNDEF			= 0;
	public static final int MCE_PIXEL_FORMAT_RGB			= 1;
	public static final int MCE_PIXEL_FORMAT_RGBA			= 2;
	public static final int MCE_PIXEL_FORMAT_RGB565			= 3;
	public static final int MCE_PIXEL_FORMAT_RGBA5551		= 4;
	public static final int MCE_PIXEL_FORMAT_RGBA4444		= 5;
	public static final int MCE_PIXEL_FORMAT_IDX8_RGB		= 6;
	public static final int MCE_PIXEL_FORMAT_IDX8_RGBA		= 7;
	public static final int MCE_PIXEL_FORMAT_IDX8_RGB565	= 8;
	public static final int MCE_PIXEL_FORMAT_IDX8_RGBA5551	= 9;
	public static final int MCE_PIXEL_FORMAT_IDX8_RGBA4444	= 10;
	public static final int MCE_PIXEL_FORMAT_IDX4_RGB		= 11;
	public static final int MCE_PIXEL_FORMAT_IDX4_RGBA		= 12;
	public static final int MCE_PIXEL_FORMAT_IDX4_RGB565	= 13;
	public static final int MCE_PIXEL_FORMAT_IDX4_RGBA5551	= 14;
	public static final int MCE_PIXEL_FORMAT_IDX4_RGBA4444	= 15;
	public static final int MCE_PIXEL_FORMAT_L				= 16;
	public static final int MCE_PIXEL_FORMAT_A				= 17;
	public static final int MCE_PIXEL_FORMAT_LA				= 18;
	public static final int MCE_PIXEL_FORMAT_RESERVE0		= 19;
	public static final int MCE_PIXEL_FORMAT_DPY			= 20;
	public static final int MCE_PIXEL_FORMAT_ATITC_RGB		= 21;
	public static final int MCE_PIXEL_FORMAT_ATITC_RGBA		= 22;
	public static final int MCE_PIXEL_FORMAT_DEPTH			= 23;
	public static final int MCE_PIXEL_FORMAT_STENCIL		= 24;
	public static final int MCE_PIXEL_FORMAT_PVRTC_RGBA_4BPP= 25;
	public static final int MCE_PIXEL_FORMAT_PVRTC_RGBA_2BPP= 26;
	public static final int MCE_PIXEL_FORMAT_PVRTC_RGB_4BPP	= 27;
	public static final int MCE_PIXEL_FORMAT_PVRTC_RGB_2BPP	= 28;
	public static final int MCE_PIXEL_FORMAT_NORMALIZE_CUBE	= 29;
	
	/**
	 * Read once per instance from Eruption.useDirectBuffer(); it decides whether setImage copies
	 * bitmaps into a direct or a heap ByteBuffer.
	 */
	private boolean useDirectBuffer = false;
	/**
	 * The last bitmap copied by setImage and the buffer sized for it. The buffer is reallocated
	 * only when a different bitmap arrives, and setImage clears both when it gets null.
	 */
	private Bitmap  texBitmap = null;
	private ByteBuffer texBuffer = null;
	
	/**
	 * Stays 0 after dispose; it is passed to NtvGetImageBuffer and NtvUpdateImageBuffer.
	 */
	private int ptr_info = 0;	// native side.
	
	private native static int NtvInitInfo(int[] ex);
	/**
	 * Wraps an existing native texture p. The info handle is read from ex[0] only after
	 * NtvInitInfo's status has passed throwEx, and this constructor uses setNtvPointer where the
	 * creating constructor uses setNtvPointerNoRef.
	 */
	Texture(int p)
	{
		int[] ex = new int[1];
		throwEx(NtvInitInfo(ex));
		ptr_info = ex[0];
		setNtvPointer(p);
		useDirectBuffer = Eruption.useDirectBuffer();
	}
	
	private native static int NtvCreate(int pixelFormat, int levelNum, int w, int h, boolean hasGLobject, int[] ex);
	public Texture(int pixelFormat, int levelNum, int w, int h, boolean hasGLobject)
	{
		int[] ex = new int[1];
		// NtvCreate returns the texture handle and writes the info handle into ex[0]; the handle
		// itself goes through throwEx before it is stored.
		int out = NtvCreate(pixelFormat, levelNum, w, h, hasGLobject, ex);
		throwEx(out);
		ptr_info = ex[0];
		setNtvPointerNoRef( out );
		useDirectBuffer = Eruption.useDirectBuffer();
	}
	
	public Texture(BufferPool bufPool, int pixelFormat, int levelNum, int w, int h, boolean hasGLobject) {
		this(pixelFormat, levelNum, w, h, hasGLobject);
	}
	
	private native static int NtvCheckImageSize(int ntvPointer, int w, int h);
	public final void checkImageSize(int w, int h)
	{
		int out = NtvCheckImageSize(getNtvPointer(), w, h);
		throwEx(out);
	}
	
	private native static int NtvCheckPaletteSize(int ntvPointer, int paletteSize);
	public final void checkPaletteSize(int n)
	{
		int out = NtvCheckPaletteSize(getNtvPointer(), n);
		throwEx(out);
	}
	
	private native static int NtvCreateGLobject(int ntvPointer3D, int ntvPointerGL);
	public final void createGLobject(Graphics3D g3D)
	{
		// A null g3D sends 0 as the Graphics3D handle.
		int ntvPtr3D = 0;
		if (g3D != null) {
			ntvPtr3D = g3D.getNtvPointer();
		}
		int out = NtvCreateGLobject(getNtvPointer(), ntvPtr3D);
		throwEx(out);
	}
	
	private native static void NtvFinalize(int ptr_info);
	@Override
	public final void dispose()
	{
		// If getNtvPointer throws IllegalStateException, ntvPointer stays 0, so neither
		// super.dispose nor NtvFinalize runs for a texture whose handle is already gone.
		int ntvPointer = 0;
		try {
			ntvPointer = getNtvPointer();
		} catch (IllegalStateException exp) {
			//This means the pointer has been already released. do nothing.
		}
		if (ntvPointer != 0) {
			super.dispose();
			// The info handle is finalized after super.dispose and then reset to 0.
			NtvFinalize(ptr_info);
			ptr_info = 0;
		}
	}
	
	private native static int NtvGetGid(int ntvPointer);
	public final int getGid()
	{
		// The raw native value is returned without a throwEx check, as in the other plain getters
		// here.
		int out = NtvGetGid(getNtvPointer());
		return out;
	}
	
	private native static int NtvGetImage(int ntvPointer, int level, int x, int y, int w, int h, int pixelFormat, byte[] dst);
	public final void getImage(int level, int x, int y, int w, int h, int pixelFormat, byte[] dst)
	{
		int out = NtvGetImage(getNtvPointer(), level, x, y, w, h, pixelFormat, dst);
		throwEx(out);
	}
	
	private native static Object NtvGetImageBuffer(int ntvPointer, int level, int face, int ptr_info, int[] ex);
	public final byte[] getImageBuffer(int level, int face)
	{
		// Eruption.ex is a shared static slot; clearing it first keeps an earlier call's error
		// code from being rethrown if the native side leaves the slot untouched.
		Eruption.ex[0] = 0;
		Object out = NtvGetImageBuffer(getNtvPointer(), level, face, ptr_info, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return (byte[])out;
	}
	
	private native static int NtvGetImageSize(int ntvPointer, int levelNum, int[] ex);
	public final int getImageSize(int levelNum)
	{
		Eruption.ex[0] = 0;
		int out = NtvGetImageSize(getNtvPointer(), levelNum, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return out;
	}
	
	private native static int NtvGetImageSize_wh(int ntvPointer, int w, int h, int[] ex);
	public final int getImageSize(int w, int h)
	{
		Eruption.ex[0] = 0;
		int out = NtvGetImageSize_wh(getNtvPointer(), w, h, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return out;
	}
	
	private native static int NtvGetLevelNum(int ntvPointer);
	public final int getLevelNum()
	{
		int out = NtvGetLevelNum(getNtvPointer());
		return out;
	}
	
	private native static int NtvGetLevelSize(int ntvPointer, int level, Object sizeBox);
	public final void getLevelSize(int level, RegionI sizeBox)
	{
		int out = NtvGetLevelSize(getNtvPointer(), level, sizeBox);
		throwEx(out);
	}
	
	private native static int NtvGetPalette(int ntvPointer, int paletteLevel, byte[] dst);
	public final void getPalette(int paletteLevel, byte[] dst)
	{
		int out = NtvGetPalette(getNtvPointer(), paletteLevel, dst);
		throwEx(out);
	}
	
	private native static int NtvGetPaletteSize(int ntvPointer);
	public final int getPaletteSize()
	{
		int out = NtvGetPaletteSize(getNtvPointer());
		return out;
	}
	
	private native static int NtvGetPixelFormat(int ntvPointer);
	public final int getPixelFormat()
	{
		int out = NtvGetPixelFormat(getNtvPointer());
		return out;
	}
	
	private native static int NtvGetTextureTable(int ntvPointer);
	//	return TextureTable;
	public final TextureTable getTextureTable()
	{
		int out = NtvGetTextureTable(getNtvPointer());
		// The native call returns an int handle, which getLocalRef maps to the Java object for
		// that table.
		return (TextureTable)getLocalRef(out);
	}
	
	private native static void NtvPurgeGLobject(int ntvPointer);
	public final void purgeGLobject(Graphics3D g3D)
	{
		NtvPurgeGLobject(getNtvPointer());
	}
	public final void purgeGLobject(Graphics3D g3D, GL11 gl)
	{
		NtvPurgeGLobject(getNtvPointer());
	}
	
	private native static int NtvSetImage(int ntvPointer, int pixelFormat, int level, int x, int y, int w, int h, byte[] src);
	public final void setImage(int pixelFormat, int level, int x, int y, int w, int h, byte[] src)
	{
		int out = NtvSetImage(getNtvPointer(), pixelFormat, level, x, y, w, h, src);
		throwEx(out);
	}
	
	private native static int NtvSetImage_db(int ntvPointer, int pixelFormat, int level, int x, int y, int w, int h, Object bufSrc);
	public final void setImage(int pixelFormat, int level, int x, int y, Bitmap src)
	{
		// A null bitmap skips this check and goes on to clear the cached bitmap and buffer and
		// send a 0x0 image. RGB_565 must pair with RGB565, ARGB_4444 with RGBA4444, ARGB_8888 with
		// RGBA, and ALPHA_8 with L or A; any other config or pairing reports code 1.
		if (src != null) switch (src.getConfig()) {
		case RGB_565:
			if (pixelFormat != MCE_PIXEL_FORMAT_RGB565) {
				throwEx(1);
			}
			break;
		case ARGB_4444:
			if (pixelFormat != MCE_PIXEL_FORMAT_RGBA4444) {
				throwEx(1);
			}
			break;
		case ARGB_8888:
			if (pixelFormat != MCE_PIXEL_FORMAT_RGBA) {
				throwEx(1);
			}
			break;
		case ALPHA_8:
			if ((pixelFormat != MCE_PIXEL_FORMAT_L) && (pixelFormat != MCE_PIXEL_FORMAT_A)) {
				throwEx(1);
			}
			break;
		default:
			throwEx(1);
		}
		
		if (useDirectBuffer) {
			if (src == null) {
				texBitmap = null;
				texBuffer = null;
				
			} else {
				// A new buffer is allocated only for a new bitmap object. For example, a 64x32
				// bitmap whose getRowBytes is 256 gets a 256 * 32 = 8192-byte buffer, which later
				// calls with the same bitmap reuse even if its pixels have changed.
				if(texBitmap != src) {
					texBuffer = ByteBuffer.allocateDirect(src.getRowBytes() * src.getHeight());
					texBitmap = src;
				}
				// copyPixelsToBuffer writes from the buffer's position and advances it, so without
				// the rewind a reused buffer would start full and the copy would fail.
				texBuffer.rewind();
				src.copyPixelsToBuffer(texBuffer);
			}
			// The direct buffer itself goes to NtvSetImage_db; with a null bitmap that buffer is
			// null and the width and height are 0.
			int out = NtvSetImage_db(getNtvPointer(), pixelFormat, level, x, y, (src == null) ? 0 : src.getWidth(), (src == null) ? 0 : src.getHeight(), texBuffer);
			throwEx(out);
		} else {
			if (src == null) {
				texBitmap = null;
				texBuffer = null;
				
			} else {
				if(texBitmap != src) {
					// A heap buffer is used here so that array() can hand its backing bytes to the
					// byte[] form of NtvSetImage.
					texBuffer = ByteBuffer.allocate(src.getRowBytes() * src.getHeight());
					texBitmap = src;
				}
				texBuffer.rewind();
				src.copyPixelsToBuffer(texBuffer);
			}

			// Stays null when src is null, matching the 0x0 size sent below.
			byte byteBuffer[] = null;
			if(texBuffer != null) {
				byteBuffer = texBuffer.array();
			}

			int out = NtvSetImage(getNtvPointer(), pixelFormat, level, x, y, (src == null) ? 0 : src.getWidth(), (src == null) ? 0 : src.getHeight(), byteBuffer);
			throwEx(out);
		}
	}
	
	private native static int NtvSetPalette(int ntvPointer, int paletteLevel, byte[] src);
	public final void setPalette(int paletteLevel, byte[] src)
	{
		int out = NtvSetPalette(getNtvPointer(), paletteLevel, src);
		throwEx(out);
	}
	
	private native static int NtvUpdateImageBuffer(int ntvPointer, int level, Object region, int ptr_info);
	public final void updateImageBuffer(int level, RegionI region)
	{
		int out = NtvUpdateImageBuffer(getNtvPointer(), level, region, ptr_info);
		throwEx(out);
	}
}
