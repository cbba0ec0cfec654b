/*
 * Keeps all 3D drawing state for the Eruption library in static fields behind static calls. init
 * reads three capability flags from the base and, when the first is set, starts the library and
 * stereo sync. create then builds the camera, appearance and vertex and index buffers for a
 * GameSurfaceView, and acquireGraphics obtains its Graphics3D. Until those steps succeed, calls
 * that need a missing object skip their work. Sprites queue in one vertex buffer until
 * flushSprites draws them, and clip rectangles are scaled by viewScale and shifted by offsets that
 * the parallel camera computes.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import com.norvovel.eruption.android.Appearance;
import com.norvovel.eruption.android.Camera;
import com.norvovel.eruption.android.Eruption;
import com.norvovel.eruption.android.Graphics3D;
import com.norvovel.eruption.android.IndexBuffer;
import com.norvovel.eruption.android.Texture;
import com.norvovel.eruption.android.Transform;
import com.norvovel.eruption.android.VertexBuffer;

public final class Mc3dBase {

    private Mc3dBase() {
		super();
	}
	private static DBaseForAndroid baseContext = null;
    private static boolean mcEnabled;
    private static boolean stereoEnabled;
    private static boolean stereoSupported;
    private static GameSurfaceView context = null;
    private static Graphics3D graphics = null;
    private static Camera camera = null;
    private static Transform cameraTransform = null;
    private static Appearance appearance = null;
    private static VertexBuffer positionBuffer = null;
    private static VertexBuffer spriteBuffer = null;
    private static IndexBuffer primBuffer = null;
    private static IndexBuffer spriteIndexBuffer = null;
    /**
     * Sprites written since the last flush or clear; drawSprite flushes when this reaches 8,
     * before it writes the next one.
     */
    private static int spriteCount = 0;
    private static Texture currentTexture = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int clipWidth = 0;
    private static int clipHeight = 0;
    /**
     * viewScale and offsetX/offsetY map game units to clip pixels in setClip; setupParallelCamera
     * recomputes the offsets.
     */
    private static float viewScale = 1.0f;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static float stereoRth = 0.0f;
    private static float stereoFocus = 0.0f;
    private static float stereoFactor = 0.0f;
    /**
     * updateStereo pushes the stereo values only while this is set, so every change to them must
     * also set it.
     */
    private static boolean stereoDirty = false;
    private static float[] positionTmp = null;
    private static float[] texcoordTmp = null;
    private static byte[] colorTmp = null;
    private static float[] spriteTmp = null;
    private static int[][] iT = null;
    private static short[][] siT = null;

    static {
        // Preallocates scratch arrays so drawing calls don't allocate. iT[n] and siT[n] have
        // length n for n from 0 to 8, so flushSprites can take arrays that exactly fit the queued
        // count, and drawPrimitive uses iT[1] as a one-entry length list.
        Mc3dBase.positionTmp = new float[3];
        Mc3dBase.texcoordTmp = new float[2];
        Mc3dBase.colorTmp = new byte[4];
        Mc3dBase.spriteTmp = new float[7];
        Mc3dBase.iT = new int[9][];
        Mc3dBase.siT = new short[9][];
        int i = 0;
        while (i < Mc3dBase.iT.length) {
            Mc3dBase.iT[i] = new int[i];
            Mc3dBase.siT[i] = new short[i];
            ++i;
        }
    }

    public static void setViewScale(float scale) {
        viewScale = scale;
    }

    /**
     * applyClip first sets a full-screen clip for the clear. Afterwards the view clip is restored
     * through setClip, and any queued sprites are discarded without being drawn. Components in
     * 0..1 each fill one byte, with alpha highest and red lowest: red 1, green 0, blue 0 and alpha
     * 1 gives 0xFF0000FF.
     */
    public static void clearColor(float red, float green, float blue, float alpha) {
        if (graphics != null) {
            updateStereo();
            applyClip();
        	int mask = Graphics3D.MCE_CLEAR_DEPTH | Graphics3D.MCE_CLEAR_COLOR;
        	
        	int color = ((int)(alpha*255)<<24)+((int)(blue*255)<<16)+((int)(green*255)<<8)+(int)(red*255);	
        	
        	graphics.clear(color, mask);
            setClip(0, 0, clipWidth, clipHeight);
            spriteCount=0;
        }
    }

    /**
     * Flushes right after queuing, so any sprites already queued are drawn in the same batch.
     */
    public static void drawSpriteNow(float sx, float sy, float z, float px, float py, float ox, float oy, float rotation, float scaleX, float scaleY) {
        drawSprite(sx, sy, z, px, py, ox, oy, rotation, scaleX, scaleY);
        flushSprites();
    }

    /**
     * For example, 0xFF112233 is stored as 0xFF332211. The texture blend mode also changes here,
     * and resetColor reverts it.
     */
    public static void setTintColor(int color) {
    	if(appearance!=null){
    		appearance.setTextureBlendMode(0, 4);
    		// swaps the red and blue channels, keeping green and alpha
    		appearance.setColor(1, ((color & 0xff0000) >> 16) + (color & 0xff00) + ((color & 0x000000ff) << 16) + (color & 0xff000000));
    	}
    }

    public static void setViewport(int sw, int sh) {
        if (graphics != null) {
            graphics.setViewport(0, 0, sw, sh);
        }
    }

    /**
     * Scales each value by viewScale, truncating toward zero, then shifts only the origin by the
     * camera offsets. With viewScale 2, offsetX 40 and offsetY 0, (10, 5, 100, 50) becomes (60,
     * 10, 200, 100).
     */
    public static void setClip(int sx, int sy, int w, int h) {
		if (graphics != null) {
	        sx = (int)(sx * viewScale);
	        sy = (int)(sy * viewScale);
	        w = (int)(w * viewScale);
	        h = (int)(h * viewScale);
	        graphics.setClip(sx + Mc3dBase.offsetX, sy + Mc3dBase.offsetY, w, h);
		}
	}

    /**
     * Draws indices.length indices from positionBuffer as one primitive of primType, using the
     * positions, colours and texcoords that the set* calls last wrote. Each step catches its own
     * exception, so the draw is still attempted after a failed index upload.
     */
    public static void drawPrimitive(int primType, short[] indices) {
    	if( graphics != null && primBuffer != null ) {
	        try {
	            Mc3dBase.iT[1][0] = indices.length;
	            primBuffer.set(primType, Mc3dBase.iT[1], indices);
	        } catch (Exception e) {
	            final String msg = "drawPrm0:" + e;
	        }
	        try {
	            graphics.drawVertexBuffer(positionBuffer, primBuffer, null);
	        } catch (Exception ex) {
                final String msg = "drawPrm1:" + ex;
	        }
    	}
    }

    /**
     * Skips the library call when the same texture object is already bound; releaseBuffers clears
     * currentTexture so the next call binds again.
     */
    public static void setTexture(Texture tex) {
    	if(appearance != null && currentTexture != tex ){
    		appearance.setTexture(0, tex);
    		currentTexture = tex;
    	}
    }

    /**
     * Must run before create, because create, isEnabled and the stereo setters read the flags set
     * here.
     */
    public static void init(DBaseForAndroid baseContext) {
        Mc3dBase.baseContext = baseContext;
        mcEnabled = baseContext.isLandscapeSupported();
        stereoEnabled = baseContext.isPortraitSupported();
        stereoSupported = baseContext.isTabletSupported();

        if (mcEnabled) {
            Eruption.mc_start(baseContext.getApplicationContext());
            Graphics3D.stereoSyncStart();
        	enableStereo();
			Mc3dBase.setStereoFactor(1.0f);
        }
    }

    /**
     * Does nothing unless init enabled the library. Screen, clip, offset, sprite count and
     * viewScale are reset, so a scale set before this call is lost. An exception midway leaves the
     * later fields null, and the guarded calls then skip them.
     */
    public static void create(GameSurfaceView context) {
		if (mcEnabled) {
	        try {
	            Mc3dBase.context = context;
	            Mc3dBase.camera = new Camera();
	            Mc3dBase.cameraTransform = new Transform();
	            Mc3dBase.appearance = new Appearance();
	            // vertex element flags: 1 position, 16 color, 32 texcoord, 128 sprite
	            Mc3dBase.positionBuffer = new VertexBuffer(1048625, 4);
	            Mc3dBase.spriteBuffer = new VertexBuffer(129, 8);
	            Mc3dBase.primBuffer = new IndexBuffer(4, 24);
	            Mc3dBase.spriteIndexBuffer = new IndexBuffer(8, 48);
	            Mc3dBase.primBuffer.setAppearance(Mc3dBase.appearance);
	            Mc3dBase.spriteIndexBuffer.setAppearance(Mc3dBase.appearance);
	            Mc3dBase.currentTexture = null;
	            Mc3dBase.screenWidth = 0;
	            Mc3dBase.screenHeight = 0;
	            Mc3dBase.clipWidth = 0;
	            Mc3dBase.clipHeight = 0;
	            Mc3dBase.viewScale = 1.0f;
	            Mc3dBase.offsetX = 0;
	            Mc3dBase.offsetY = 0;
	            Mc3dBase.spriteCount = 0;
	        } catch (Exception ex) {
			}
		}
    }

    /**
     * Sets or clears only the 0x40 bit of the appearance properties, keeping the others.
     */
    public static void setLightingEnabled(boolean enabled) {
    	if(appearance!=null){
    		if(enabled){
    			appearance.setProperties(appearance.getProperties() | 0x40);
    		}
    		else{
    			appearance.setProperties(appearance.getProperties() & ~0x40);
    		}
    	}
    }

    /**
     * The vertex count is positions.length / 3, so trailing floats that don't make a full triple
     * are ignored.
     */
    public static void setPositions(float[] positions) {
		if(positionBuffer!=null){
			try {
				positionBuffer.setVertices(1, 0, positions, 0, positions.length / 3);
			} catch (Exception ex) {
				final String msg = "setPrmPosition:" + ex;
			}
		}
    }

    /**
     * With null, one colour with every byte 0xFF goes to vertex 0. Otherwise each ARGB int becomes
     * R, G, B and A bytes at vertex i, one library call per colour: 0x80FF0000 is written as
     * {0xFF, 0, 0, 0x80}.
     */
    public static void setColors(int[] colors) {
		if(positionBuffer!=null){
			try {
				if (colors == null) {
					Mc3dBase.colorTmp[0] = -1;
					Mc3dBase.colorTmp[1] = -1;
					Mc3dBase.colorTmp[2] = -1;
					Mc3dBase.colorTmp[3] = -1;
					positionBuffer.setVertices(16, 0, Mc3dBase.colorTmp, 0, 1);
				} else {
					int i = 0;
					while (i < colors.length) {
						final int color = colors[i];
                        Mc3dBase.colorTmp[0] = (byte)((color & 0x00ff0000) >> 16);
                        Mc3dBase.colorTmp[1] = (byte)((color & 0x0000ff00) >> 8);
                        Mc3dBase.colorTmp[2] = (byte)((color & 0x000000ff) >> 0);
                        Mc3dBase.colorTmp[3] = (byte)((color & 0xff000000) >> 24);
                        positionBuffer.setVertices(16, i, Mc3dBase.colorTmp, 0, 1);
						++i;
					}
				}
			} catch (Exception ex) {
				final String msg = "setPrmColor:" + ex;
			}
		}
    }

    public static boolean isEnabled() {
        return mcEnabled;
    }

    /**
     * Ignored unless stereo was enabled at init. The value reaches the hardware at the next
     * clearColor, acquireGraphics or syncGraphics, through updateStereo.
     */
    public static void setStereoFactor(float sf) {
        if (stereoEnabled) {
            stereoFactor = sf;
            stereoDirty = true;
        }
    }

    /**
     * Writes position and sprite attributes at index spriteCount. py is stored negated, and scaleY
     * is stored before scaleX.
     */
    public static void drawSprite(final float sx, final float sy, final float z, final float px, final float py, final float ox, final float oy, final float rotation, final float scaleX, final float scaleY) {
    	if (spriteBuffer != null) {
            if (spriteCount >= 8) {
                flushSprites();
            }
            Mc3dBase.positionTmp[0] = sx;
            Mc3dBase.positionTmp[1] = sy;
            Mc3dBase.positionTmp[2] = z;
            Mc3dBase.spriteTmp[0] = px;
            Mc3dBase.spriteTmp[1] = -py;
            Mc3dBase.spriteTmp[2] = ox;
            Mc3dBase.spriteTmp[3] = oy;
            Mc3dBase.spriteTmp[4] = scaleY;
            Mc3dBase.spriteTmp[5] = scaleX;
            Mc3dBase.spriteTmp[6] = rotation;
            
            try {
                spriteBuffer.setVertices(1, Mc3dBase.spriteCount, Mc3dBase.positionTmp, 0, 1);
            } catch (Exception ex) {
                final String msg = "drawSpr: MCE_POSITION - " + ex;
            }
            try {
                spriteBuffer.setVertices(128, Mc3dBase.spriteCount, Mc3dBase.spriteTmp, 0, 1);
            } catch (Exception ex) {
                final String msg = "drawSpr: MCE_SPRITE - " + ex;
            }
            ++Mc3dBase.spriteCount;
    	}
    }

    /**
     * With null, a single (0, 0) pair goes to vertex 0 through the scratch array; otherwise the
     * count is uv.length / 2.
     */
    public static void setTexcoords(float[] uv) {
        if (positionBuffer != null) {
        	float[] vertices = null;
            if (uv == null) {
                vertices = Mc3dBase.texcoordTmp;
                vertices[0] = 0.0f;
                vertices[1] = 0.0f;
            }
            else{
            	vertices = uv;
            }
            try {
                positionBuffer.setVertices(32, 0, vertices, 0, vertices.length / 2);
            } catch (Exception ex) {
                final String msg = "setPrmTexcoord:" + ex;
            }
        }
    }

    public static boolean isStereo() {
        return stereoSupported;
    }

    /**
     * Only 64 selects library blend mode 1; every other value selects 0.
     */
    public static void setBlendMode(int mode) {
    	if(appearance!=null){
    		if(mode==64){
    			appearance.setBlendMode(1);
    		}
    		else{
    			appearance.setBlendMode(0);
    		}
    	}
    }

    /**
     * Pixel size used unscaled by applyClip and halved for the camera offsets.
     */
    public static void setScreenSize(int screenWidth, int screenHeight) {
        Mc3dBase.screenWidth = screenWidth;
        Mc3dBase.screenHeight = screenHeight;
    }

    /**
     * Places the camera at (originX, -originY, 100) with a parallel projection over depth -8192 to
     * 8192. The clip offsets then put the origin at the screen centre: with screenWidth 480,
     * originX 120 and viewScale 2, offsetX = 240 - 240 = 0. setScreenSize and setViewScale must
     * run first.
     */
    public static void setupParallelCamera(int cameraWidth, int cameraHeight, int originX, int originY) {
        if (graphics != null && camera != null) {
			Mc3dBase.cameraTransform.setTranslate(originX, -originY, 100.0f);
			camera.setParallel(cameraWidth, cameraHeight, -8192.0f, 8192.0f);
			graphics.setCamera(Mc3dBase.camera, Mc3dBase.cameraTransform);
            Mc3dBase.offsetX = screenWidth / 2 - (int)(originX * viewScale);
            Mc3dBase.offsetY = screenHeight / 2 - (int)(originY * viewScale);
            final String msg = "MCBase.setupCameraParallel カメラ：" + cameraWidth + "," + cameraHeight + " クリップ原点：" + offsetX + "," + offsetY;
        }
    }

    public static void onSuspend() {
    }

    /**
     * Stored in game units; clearColor restores the clip to this size through setClip's scaling.
     */
    public static void setViewSize(int windowWidth, int windowHeight) {
        Mc3dBase.clipWidth = windowWidth;
        Mc3dBase.clipHeight = windowHeight;
    }

    public static void checkBase() {
		if(Mc3dBase.baseContext!=null){
			DBaseForAndroid base = Mc3dBase.baseContext;
		}
    }

    public static void shutdown() {
        if (mcEnabled) {
        	releaseBuffers();
        	Graphics3D.stereoSyncFinish();
        }
        baseContext = null;
    }

    /**
     * Drops the Graphics3D first, then disposes each object and nulls its field so that guarded
     * calls skip it afterwards. All disposals share one try, so they run in this order until one
     * throws.
     */
    public static void releaseBuffers() {
        if (mcEnabled) {
            try {
                releaseGraphics();
                if (Mc3dBase.positionBuffer != null) {
                    positionBuffer.dispose();
                    Mc3dBase.positionBuffer = null;
                }
                if (Mc3dBase.spriteBuffer != null) {
                    spriteBuffer.dispose();
                    Mc3dBase.spriteBuffer = null;
                }
                if (Mc3dBase.primBuffer != null) {
                	primBuffer.dispose();
                    Mc3dBase.primBuffer = null;
                }
                if (Mc3dBase.spriteIndexBuffer != null) {
                	spriteIndexBuffer.dispose();
                    Mc3dBase.spriteIndexBuffer = null;
                }
                if (Mc3dBase.cameraTransform != null) {
                	cameraTransform.dispose();
                    Mc3dBase.cameraTransform = null;
                }
                if (Mc3dBase.camera != null) {
                	camera.dispose();
                    Mc3dBase.camera = null;
                }
                if (Mc3dBase.appearance != null) {
                	appearance.dispose();
                    Mc3dBase.appearance = null;
                }
            } catch (Exception ex) {
			}
            Mc3dBase.currentTexture = null;
        }
    }

    /**
     * Kept separate from the buffers so BaseRenderer can drop and re-acquire only the Graphics3D
     * when the surface is recreated.
     */
    public static void releaseGraphics() {
        try {
        	if (graphics != null) {
        		graphics.dispose();
        		Mc3dBase.graphics = null;
        	}
        } catch (Exception ex) {
        }
    }

    /**
     * Needs the view stored by create; an existing instance is kept. Stereo is marked dirty so
     * that the current parameters are pushed to this instance.
     */
    public static void acquireGraphics() {
		if (Mc3dBase.context != null) {
			try {
				if (Mc3dBase.graphics == null) {
					Mc3dBase.graphics = Graphics3D.getInstance(Mc3dBase.context);
				}
			} catch (Exception ex) {
			}
			Mc3dBase.stereoDirty = true;
			updateStereo();
		}
	}

    public static void syncGraphics() {
        if (graphics != null) {
			graphics.syncContext();
			updateStereo();
		}
    }

    public static void flushGraphics() {
        if (graphics != null) {
            graphics.flush();
        }
    }

    /**
     * Restores blend, shading, culling and texture hint to fixed values and clears the 8 property
     * bit, keeping the other bits.
     */
    public static void resetRenderState() {
		if(Mc3dBase.appearance!=null){
			Mc3dBase.appearance.setBlendMode(0);
			Mc3dBase.appearance.setShadingMode(0);
			Mc3dBase.appearance.setCullingMode(1);
			Mc3dBase.appearance.setProperties(Mc3dBase.appearance.getProperties() & ~8);
			Mc3dBase.appearance.setTextureHint(0, false);
		}
    }

    public static void resetTextureState() {
		if(Mc3dBase.appearance!=null){
			Mc3dBase.appearance.setTextureFilter(0, 0, 0);
			Mc3dBase.appearance.setTextureFilter(0, 1, 0);
			Mc3dBase.appearance.setTextureWrapMode(0, 1, 1);
			Mc3dBase.appearance.setTextureBlendMode(0, 0);
		}
    }

    /**
     * Full-screen clip in raw pixels, without viewScale or offsets.
     */
    public static void applyClip() {
        if (graphics != null) {
        	graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    public static void resetColor() {
    	if(Mc3dBase.appearance!=null){
			Mc3dBase.appearance.setTextureBlendMode(0, 0);
			Mc3dBase.appearance.setColor(1, -1);
    	}
    }

    /**
     * Builds spriteCount index entries, each a one-index primitive pointing at sprite i, and draws
     * them as primitive type 7. The count resets even when the upload or draw throws, so a failed
     * batch is dropped rather than retried.
     */
    public static void flushSprites() {
        if (graphics != null && spriteIndexBuffer != null) {
			if (spriteCount > 0) {
				try {
                    final int[] iT = Mc3dBase.iT[spriteCount];
                    final short[] siT = Mc3dBase.siT[spriteCount];
                    short i = 0;
                    while (i < Mc3dBase.spriteCount) {
						iT[i] = 1;
                        siT[i] = i;
                        ++i;
					}
                    spriteIndexBuffer.set(7, iT, siT);
                } catch (Exception ex) {
					final String msg = "drawSpr: mIndexBuffer.set - " + ex;
				}
				try {
					graphics.drawVertexBuffer(spriteBuffer, spriteIndexBuffer, null);
				} catch (Exception ex) {
					final String msg = "drawSpr: drawVertexBuffer - " + ex;
				}
				Mc3dBase.spriteCount = 0;
			}
        }
    }

    /**
     * Sets fixed camera values and marks them dirty; ignored unless stereo was enabled at init.
     */
    public static void enableStereo() {
        if (stereoEnabled) {
            stereoRth = 4.0f;
            stereoFocus = 100.0f;
            stereoDirty = true;
        }
    }

    private static void updateStereo() {
        if (stereoEnabled && graphics != null && stereoDirty) {
            graphics.setStereoCameraParam(stereoRth, stereoFocus);
            graphics.setStereoReduceFactor(stereoFactor);
            stereoDirty = false;
            final String msg = "MCBase.updateStereoHardware( rth=" + stereoRth + ", focus=" + stereoFocus + ", factor=" + stereoFactor;
        }
    }
}
