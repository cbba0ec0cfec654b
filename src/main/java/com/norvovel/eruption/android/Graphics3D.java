/*
 * Wraps a native 3D rendering context as a process-wide singleton and also owns the EGL display,
 * config, context and surfaces the native side draws into. Each getInstance call unreferences the
 * previous native context and builds a new one sized from a Context's display, a Bitmap or a
 * GLSurfaceView. Instance methods turn Java objects into native pointers, call a static native
 * method and hand the returned code to Object3D.throwEx. EGL setup has two modes chosen by call
 * order: setDefaultEgl adopts a caller's display, context and surface, while widgetEglStart,
 * widgetCreateSurface and widgetEglFinish own a private pbuffer context. Static stereo fields
 * record camera and reduce-factor settings so they can be replayed after a surface change when
 * sync mode is on.
 */
package com.norvovel.eruption.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

public final class Graphics3D {
	public static final int MCE_CONTEXT_TYPE_ES1 = 0;

	/**
	 * Flags for the flag argument of clear, combined with bitwise OR; for example MCE_CLEAR_DEPTH
	 * | MCE_CLEAR_COLOR is 3.
	 */
	public static final int MCE_CLEAR_DEPTH = 0x00000001;
	public static final int MCE_CLEAR_COLOR = 0x00000002;

	public static final int MCE_FRUSTUM_CULLING_INDEXBUFFER_GS = 0x00000004;
	public static final int MCE_FRUSTUM_CULLING_FIGURE_GS = 0x00000008;
	/**
	 * These two values reuse bits 1 and 2 of the clear flags, so they form a separate flag set and
	 * are not to be combined with MCE_CLEAR_ values.
	 */
	public static final int MCE_CAMERA_SORT = 0x00000001;
	public static final int MCE_FRUSTUM_CULLING = 0x00000002;

	public static final int MCE_MAX_LIGHT = (8);

	/**
	 * Keys for getProperties; the FALSE and TRUE answers share the values 0 and 1 with the key
	 * numbering, so the key MAX_VIEWPORT_WIDTH is also 1.
	 */
	public static final int MCE_PROPERTIES_FALSE = 0;
	public static final int MCE_PROPERTIES_TRUE = 1;
	public static final int MCE_PROPERTIES_MAX_VIEWPORT_WIDTH = 1;
	public static final int MCE_PROPERTIES_MAX_VIEWPORT_HEIGHT = 2;
	public static final int MCE_PROPERTIES_MAX_LIGHT_NUM = 3;
	public static final int MCE_PROPERTIES_MAX_TEXTURE_SIZE = 4;
	public static final int MCE_PROPERTIES_MAX_TEXTURE_UNITS = 5;
	public static final int MCE_PROPERTIES_MAX_PALETTE_MATRIX = 6;
	public static final int MCE_PROPERTIES_MAX_VERTEX_UNITS = 7;
	public static final int MCE_PROPERTIES_EXT_TEXTURE_FORMATS = 9;
	public static final int MCE_PROPERTIES_RENDER_TEXTURE = 10;

	public static final int MCE_EXT_TEXTURE_FORMAT_NONE = (0);
	public static final int MCE_EXT_TEXTURE_FORMAT_ATITC = (1);
	public static final int MCE_EXT_TEXTURE_FORMAT_PVRTC = (2);

	public static final int MCE_RENDERING_MODE_NORMAL = 0;
	public static final int MCE_RENDERING_MODE_STEREO_2 = 1;

	public static final int MCE_RESOURCE_TYPE_ALL = 0;
	public static final int MCE_RESOURCE_TYPE_TEXTURE = 1;
	public static final int MCE_RESOURCE_TYPE_BUFFER_OBJECT = 2;

	public static final int MCE_SHOW_DEBUG_ALL_GS = 0x80000000;
	public static final int MCE_SHOW_DEBUG_GS = 0x40000000;

	public static final int MCE_S3D_TYPE_SIDE_BY_SIDE = 0;
	public static final int MCE_S3D_TYPE_TOP_AND_BOTTOM = 1;

	/**
	 * Single live instance, replaced together with the release of its native context on every
	 * getInstance call.
	 */
	private static Graphics3D g_g3d = null;
	/**
	 * Native context handle; 0 means none or disposed, and getNtvPointer refuses to hand it out
	 * then.
	 */
	private int ptr = 0;

	/**
	 * Pixel layout code set by setDpyFormat from the chosen config's channel sizes; the initial 3
	 * is the code setDpyFormat picks for 5/6/5 with no alpha.
	 */
	private static int dpyFormat = 3;
	/**
	 * EGL objects shared by both setup modes; in widget mode they are created and destroyed here,
	 * otherwise they are the ones handed to setDefaultEgl.
	 */
	private static EGL10 mEgl;
	private static EGLDisplay eglDefaultDisplay;
	private static EGLContext eglDefaultContext;
	private static EGLSurface eglDefaultSurface;
	private static EGLConfig eglDefaultConfig;
	/**
	 * Pbuffer attributes reused by surfaceCreate and widgetCreateSurface; slots 1 and 3 are
	 * overwritten with width and height before each pbuffer is created.
	 */
	private static int[] attribList = { EGL10.EGL_WIDTH, 0, EGL10.EGL_HEIGHT, 0,
			EGL10.EGL_NONE };

	/**
	 * True between a successful widgetEglStart and widgetEglFinish; it makes setDefaultEgl refuse,
	 * and makes the surface helpers skip their own EGL calls or reuse the default surface.
	 */
	private static boolean mWidget = false;

	private static int[] version = new int[2];
	/**
	 * One-slot scratch array for EGL out-values, shared by chooseConfig and findConfigAttrib; each
	 * caller reads slot 0 right after the call that fills it.
	 */
	private static int[] int_value = new int[1];

	GLSurfaceView surface = null;
	/**
	 * Last stereo hardware value passed to setStereoHard by this instance; the non-sync setters
	 * compare each native result with it to skip redundant switches.
	 */
	private int stereoState = 0;
	/**
	 * Fixed in the constructor from Eruption.useDirectBuffer; selects the direct or array-backed
	 * path in bindRenderTarget and releaseRenderTarget.
	 */
	private boolean useDirectBuffer = false;
	/**
	 * Bitmap render-target state: targetBmpOn tells releaseRenderTarget to copy pixels back,
	 * targetBuffer stays allocated while the same targetBitmap is rebound, and targetPtr holds the
	 * handle from the array path.
	 */
	private boolean targetBmpOn = false;
	private Bitmap targetBitmap = null;
	private int targetPtr = 0;
	private ByteBuffer targetBuffer = null;

	/**
	 * Sync mode flag, set by stereoSyncStart and cleared by stereoSyncFinish; while it is set, the
	 * stereo setters record their arguments in the static fields below so setStereoEruption can
	 * replay them.
	 */
	private static boolean mStereoSyncSurfaceChanged = false;
	/**
	 * stereoEruptionState is the stereo value the last sync-mode setter asked for,
	 * stereoHardSetting the one applied to the hardware, and stereoHardState the copy of
	 * stereoHardSetting taken before each replay and passed to the sync natives.
	 */
	private static int stereoEruptionState = 0;
	static int stereoHardSetting = 0;
	private static int stereoHardState = 0;
	private static final int STEREO_TYPE_NONE = 0;
	private static final int STEREO_TYPE_CAMERAPARAM1 = 1;
	private static final int STEREO_TYPE_CAMERAPARAM2 = 2;
	private static final int STEREO_TYPE_REDUCEFACTOR = 3;
	/**
	 * Which camera setter was last recorded in sync mode; only CAMERAPARAM1 and CAMERAPARAM2 are
	 * ever stored here, never REDUCEFACTOR.
	 */
	private static int stereoCameraType = 0;
	private static int stereoAPI = 0;
	private static float stereoCameraParam_1 = 0.0f;
	private static float stereoCameraParam_2 = 0.0f;
	private static float stereoReduceFactore = 0.0f;

	/**
	 * Keys for NtvGetStereoHardInfo; a positive USE_HANDLER answer makes hardware calls run as
	 * tasks posted to the view, and a SYNC_TYPE of 1 lets stereoSyncStart enable sync mode.
	 */
	private static final int STEREOHD_ID_USE_HANDLER = 0;
	private static final int STEREOHD_ID_S3D_TYPE = 1;
	private static final int STEREOHD_ID_SYNC_TYPE = 2;

	/**
	 * Creates the native context and passes the result through Object3D.throwEx before sizing it,
	 * so ptr is set only once the native side has accepted it; s may be null, which turns stereo
	 * hardware calls into no-ops.
	 */
	private Graphics3D(int w, int h, GLSurfaceView s) {
		int p = NtvCreate();
		Object3D.throwEx(p);
		NtvSetContextSize(p, w, h);
		ptr = p;

		surface = s;
		useDirectBuffer = Eruption.useDirectBuffer();
	}

	/**
	 * Releases the previous singleton's native context before building a new one; zeroing its ptr
	 * makes any later call on the old object fail in getNtvPointer instead of using a released
	 * handle.
	 */
	private static final void _createInstance(int w, int h, GLSurfaceView s) {
		int p = 0;

		if (g_g3d != null) {
			// An IllegalStateException from getNtvPointer leaves p at 0, so an already disposed
			// instance is simply replaced.
			try {
				p = g_g3d.getNtvPointer();

			} catch (IllegalStateException _ie1) {
			}
		}

		if (p != 0) {
			Object3D.NtvUnref(p);
			g_g3d.ptr = 0;
		}

		g_g3d = new Graphics3D(w, h, s);
	}

	/**
	 * Queries twice: the first eglChooseConfig call passes no array and only fills int_value with
	 * the match count, and the second fills an array of that size for the exact-match filter
	 * below. Every failure throws RuntimeException, which setDefaultEgl catches and widgetEglStart
	 * lets through.
	 */
	private static final EGLConfig chooseConfig(EGL10 egl, EGLDisplay dpy,
			int[] spec) {
		if (!egl.eglChooseConfig(dpy, spec, null, 0, int_value)) {
			throw new RuntimeException("eglChooseConfig failed");
		}

		int num_config = int_value[0];
		if (num_config <= 0) {
			throw new RuntimeException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[num_config];
		if (!egl.eglChooseConfig(dpy, spec, configs, num_config, int_value)) {
			throw new RuntimeException("eglChooseConfig#2 failed");
		}

		EGLConfig config = chooseConfig(egl, dpy, configs, spec);
		if (config == null) {
			throw new RuntimeException("No config choosen");
		}

		return config;
	}

	/**
	 * Returns the first config whose depth and stencil are at least the requested sizes and whose
	 * red, green, blue and alpha sizes equal them exactly, or null. Requests default to 5/6/5/0
	 * with 16-bit depth and no stencil; a spec asking for 8/8/8/8 rejects a 5/6/5 config even when
	 * its depth is 24.
	 */
	private static final EGLConfig chooseConfig(EGL10 egl, EGLDisplay dpy,
			EGLConfig[] cfgs, int[] spec) {

		int dR = 5, dG = 6, dB = 5, dA = 0;
		int dDepth = 16;
		int dStencil = 0;

		// The spec is read as key/value pairs: a recognised key consumes its value through ++i,
		// and any other entry, including EGL_NONE, is stepped over one at a time.
		for (int i = 0; i < spec.length; ++i) {
			if (spec[i] == EGL10.EGL_RED_SIZE) {
				dR = spec[++i];
			} else if (spec[i] == EGL10.EGL_BLUE_SIZE) {
				dB = spec[++i];
			} else if (spec[i] == EGL10.EGL_GREEN_SIZE) {
				dG = spec[++i];
			} else if (spec[i] == EGL10.EGL_ALPHA_SIZE) {
				dA = spec[++i];
			} else if (spec[i] == EGL10.EGL_DEPTH_SIZE) {
				dDepth = spec[++i];
			} else if (spec[i] == EGL10.EGL_STENCIL_SIZE) {
				dStencil = spec[++i];
			}
		}

		for (EGLConfig cfg : cfgs) {
			int depth = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_DEPTH_SIZE,
					0);
			int stencil = findConfigAttrib(egl, dpy, cfg,
					EGL10.EGL_STENCIL_SIZE, 0);
			if ((depth >= dDepth) && (stencil >= dStencil)) {
				int r = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_RED_SIZE, 0);
				int g = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_GREEN_SIZE, 0);
				int b = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_BLUE_SIZE, 0);
				int a = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_ALPHA_SIZE, 0);

				if ((r == dR) && (g == dG) && (b == dB) && (a == dA)) {
					return cfg;
				}
			}
		}

		return null;
	}

	/**
	 * Returns defaultValue when eglGetConfigAttrib fails; every caller passes 0, so a failed query
	 * counts as a zero-bit channel.
	 */
	private static int findConfigAttrib(EGL10 egl, EGLDisplay dpy,
			EGLConfig config, int attribute, int defaultValue) {
		if (egl.eglGetConfigAttrib(dpy, config, attribute, int_value)) {
			return int_value[0];
		}
		return defaultValue;
	}

	final static int getDpyFormat() {
		return dpyFormat;
	}

	/**
	 * Sizes the context from the default display and attaches no view, so setStereoHard and the
	 * view cleanup in dispose do nothing for this instance.
	 */
	public static final Graphics3D getInstance(Context context) {
		if (context == null) {
			Object3D.throwEx(2);
		}

		Display dpy = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		_createInstance(dpy.getWidth(), dpy.getHeight(), null);
		return g_g3d;
	}

	public static final Graphics3D getInstance(Bitmap bmp) {
		if (bmp == null) {
			Object3D.throwEx(2);
		}

		_createInstance(bmp.getWidth(), bmp.getHeight(), null);
		return g_g3d;
	}

	/**
	 * Only this factory keeps the view, which setStereoHard and dispose need. In sync mode it
	 * copies stereoHardSetting into stereoHardState and replays the recorded stereo parameters, so
	 * the new native context gets the settings made on the old one.
	 */
	public static final Graphics3D getInstance(GLSurfaceView view) {
		if (view == null) {
			Object3D.throwEx(2);
		}

		_createInstance(view.getWidth(), view.getHeight(), view);

		if (mStereoSyncSurfaceChanged) {
			stereoHardState = stereoHardSetting;
			setStereoEruption();
		}
		return g_g3d;
	}

	/**
	 * Returns the index of the highest set bit. The shifts smear the top bit into every lower bit,
	 * v & ~(v >> 1) keeps only that top bit, and each mask test adds one bit of its position. For
	 * v = 100 the smear gives 127 and isolation gives 64; the masks 0xCCCCCCCC and 0xF0F0F0F0
	 * match, so t = 2 + 4 = 6.
	 */
	private static final int log2(int v) {
		v |= v >> 1;
		v |= v >> 2;
		v |= v >> 4;
		v |= v >> 8;
		v |= v >> 16;
		v = v & ~(v >> 1);

		int t = 0;
		t |= ((v & 0xAAAAAAAA) > 0) ? 1 << 0 : 0;
		t |= ((v & 0xCCCCCCCC) > 0) ? 1 << 1 : 0;
		t |= ((v & 0xF0F0F0F0) > 0) ? 1 << 2 : 0;
		t |= ((v & 0xFF00FF00) > 0) ? 1 << 3 : 0;
		t |= ((v & 0xFFFF0000) > 0) ? 1 << 4 : 0;
		return t;
	}

	/**
	 * Adopts a display, context and surface created elsewhere and picks a matching config for
	 * later pbuffers. It returns false in widget mode without touching any state. It also returns
	 * false when no config matches the spec or the match is neither 8/8/8/8 nor 5/6/5/0. The three
	 * EGL objects are stored before the config search, so they stay set even when false is
	 * returned.
	 */
	public static final boolean setDefaultEgl(EGLDisplay defaultDisplay,
			EGLContext context, EGLSurface defaultSurface, int[] spec) {
		boolean r = false;

		if (mWidget) {
			r = false;

		} else {

			// The native default-EGL init runs only when Util3D reports a version at or above this
			// threshold.
			if (Util3D.getVersion() >= 0x01020003) {
				NtvInitDefaultEgl();
			}

			mEgl = (EGL10) EGLContext.getEGL();
			eglDefaultDisplay = defaultDisplay;
			eglDefaultContext = context;
			eglDefaultSurface = defaultSurface;
			try {
				eglDefaultConfig = chooseConfig(mEgl, eglDefaultDisplay, spec);
				setDpyFormat(mEgl, eglDefaultDisplay, eglDefaultConfig);

				r = true;

			} catch (RuntimeException exc) {
				r = false;
			}
		}

		return r;
	}

	/**
	 * Accepts only two channel layouts: 8/8/8/8 sets code 2 and 5/6/5 with no alpha sets code 3.
	 * Any other config throws, so a spec asking for 8/8/8/0 can pass chooseConfig and still fail
	 * here.
	 */
	private static final void setDpyFormat(EGL10 egl, EGLDisplay dpy,
			EGLConfig cfg) {
		int r = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_RED_SIZE, 0);
		int b = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_BLUE_SIZE, 0);
		int g = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_GREEN_SIZE, 0);
		int a = findConfigAttrib(egl, dpy, cfg, EGL10.EGL_ALPHA_SIZE, 0);

		if ((r == 8) && (b == 8) && (g == 8) && (a == 8)) {
			dpyFormat = 2;

		} else if ((r == 5) && (b == 5) && (g == 6) && (a == 0)) {
			dpyFormat = 3;

		} else {
			throw new RuntimeException("No EGLConfig match DPY format");
		}
	}

	/**
	 * Static and independent of any instance; the native result goes straight to Object3D.throwEx.
	 */
	public static final void setStereo3DType(int type) {
		int ex = NtvSetStereo3DType(type);
		Object3D.throwEx(ex);
	}

	/**
	 * Replays the recorded camera parameters and then the reduce factor on the current singleton.
	 * It runs only in sync mode and only when the value last requested equals the one applied to
	 * the hardware, so a pending switch is not overwritten. Nothing is replayed when no camera
	 * setter has run since stereoSyncStart.
	 */
	private static final void setStereoEruption() {
		if (mStereoSyncSurfaceChanged
				&& (stereoEruptionState == stereoHardSetting)) {

			// Eruption.ex is a shared one-slot error array; it is cleared before each native call
			// that reports through it so that a stale code is not rethrown.
			Eruption.ex[0] = 0;
			switch (stereoCameraType) {
			case STEREO_TYPE_CAMERAPARAM1:
				Graphics3D.NtvSetStereoCameraParam(g_g3d.getNtvPointer(),
						stereoCameraParam_1, stereoCameraParam_2, null,
						Eruption.ex);
				break;

			case STEREO_TYPE_CAMERAPARAM2:
				Graphics3D.NtvSetStereoCameraParam2(g_g3d.getNtvPointer(),
						stereoCameraParam_1, stereoCameraParam_2, null,
						Eruption.ex);
				break;

			case STEREO_TYPE_NONE:
			default:
				return;
			}
			Object3D.throwEx(Eruption.ex[0]);
			Graphics3D.NtvSetStereoReduceFactor(g_g3d.getNtvPointer(),
					stereoReduceFactore, null, Eruption.ex);
			Object3D.throwEx(Eruption.ex[0]);
		}

	}

	/**
	 * Applies a stereo hardware value only when this instance has a view. If the native side asks
	 * for its handler, the change runs later as a StereoHardTask posted to the view; otherwise
	 * stereoHardSetting is updated and the native call made at once. stereoState records the value
	 * in both cases, even before a posted task has run.
	 */
	private final void setStereoHard(int value) {
		if (surface != null) {
			if (NtvGetStereoHardInfo(STEREOHD_ID_USE_HANDLER) > 0) {
				surface.post(new StereoHardTask(this, value));

			} else {
				stereoHardSetting = value;
				Graphics3D.NtvSetStereoHard(surface, value);
			}

			stereoState = value;
		}
	}

	public static final void stereoSyncFinish() {
		mStereoSyncSurfaceChanged = false;
	}

	/**
	 * Clears every recorded stereo value, so values set earlier are lost. Sync mode is enabled
	 * only when all three checks pass: Util3D's version is at or above the threshold, Eruption
	 * reports stereo hardware enabled, and the native sync type is 1.
	 */
	public static final void stereoSyncStart() {
		stereoEruptionState = 0;
		stereoHardSetting = 0;
		stereoHardState = 0;
		stereoCameraType = 0;
		stereoAPI = 0;
		stereoCameraParam_1 = 0.0f;
		stereoCameraParam_2 = 0.0f;
		stereoReduceFactore = 0.0f;

		if ((Util3D.getVersion() >= 0x01020003)
				&& Eruption.isEnabledStereoHard()
				&& (NtvGetStereoHardInfo(STEREOHD_ID_SYNC_TYPE) == 1)) {
			mStereoSyncSurfaceChanged = true;

		} else {
			mStereoSyncSurfaceChanged = false;
		}
	}

	/**
	 * Makes the given surface current with the default display and context, and does nothing in
	 * widget mode; surfaceChangeDefault is the matching call that restores eglDefaultSurface.
	 */
	static final void surfaceChange(EGLSurface surface) {
		if (!mWidget) {
			mEgl.eglMakeCurrent(eglDefaultDisplay, surface, surface,
					eglDefaultContext);
		}
	}

	static final void surfaceChangeDefault() {
		if (!mWidget) {
			mEgl.eglMakeCurrent(eglDefaultDisplay, eglDefaultSurface,
					eglDefaultSurface, eglDefaultContext);
		}
	}

	/**
	 * Creates a w-by-h pbuffer with the default config and returns null when eglGetError reports
	 * anything but success. In widget mode it returns the shared default surface itself, which is
	 * why surfaceDestroy skips the destroy in that mode.
	 */
	static final EGLSurface surfaceCreate(int w, int h) {
		EGLSurface surface;

		if (mWidget) {
			surface = eglDefaultSurface;
		} else {
			attribList[1] = w;
			attribList[3] = h;
			surface = mEgl.eglCreatePbufferSurface(eglDefaultDisplay,
					eglDefaultConfig, attribList);
			if (mEgl.eglGetError() != EGL10.EGL_SUCCESS) {
				surface = null;
			}
		}
		return surface;
	}

	static final void surfaceDestroy(EGLSurface surface) {
		if (!mWidget) {
			mEgl.eglDestroySurface(eglDefaultDisplay, surface);
		}
	}

	/**
	 * Requires widget mode, otherwise Object3D.throwEx is given code 4. It replaces the default
	 * pbuffer with one whose sides are rounded up to powers of two, then makes it current with the
	 * widget context.
	 */
	public static final void widgetCreateSurface(int w, int h) {
		if (!mWidget) {
			Object3D.throwEx(4);
		}

		attribList[1] = w;
		attribList[3] = h;

		// round sizes that are not a power of two up to the next one
		if (((w - 1) & w) > 0) {
			// (w - 1) & w is zero only for 0 and powers of two. For w = 100 it is 96, so the width
			// becomes 1 << (6 + 1) = 128; for w = 64 it is 0 and 64 is kept.
			attribList[1] = 1 << (log2(w) + 1);
		}
		if (((h - 1) & h) > 0) {
			attribList[3] = 1 << (log2(h) + 1);
		}

		// The old surface is unbound before it is destroyed, so the context is never left current
		// on a destroyed surface.
		if ((eglDefaultSurface != null)
				&& (eglDefaultSurface != EGL10.EGL_NO_SURFACE)) {
			mEgl.eglMakeCurrent(eglDefaultDisplay, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(eglDefaultDisplay, eglDefaultSurface);
		}

		eglDefaultSurface = mEgl.eglCreatePbufferSurface(eglDefaultDisplay,
				eglDefaultConfig, attribList);

		// On failure eglDefaultSurface keeps the failed value, so the next call's check skips
		// destroying it.
		if ((eglDefaultSurface == null)
				|| (eglDefaultSurface == EGL10.EGL_NO_SURFACE)) {
			throw new RuntimeException("eglCreatePbufferSurface failed");
		}

		if (!mEgl.eglMakeCurrent(eglDefaultDisplay, eglDefaultSurface,
				eglDefaultSurface, eglDefaultContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	/**
	 * Tears down in reverse order of setup: unbind, destroy the surface, destroy the context,
	 * terminate the display. It acts only in widget mode, so a display adopted through
	 * setDefaultEgl is not terminated here, yet mWidget ends false either way. A failed
	 * eglDestroyContext throws before eglTerminate runs and before mWidget is cleared.
	 */
	public static final void widgetEglFinish() {
		if (mWidget && (eglDefaultDisplay != null)) {

			if (eglDefaultSurface != null) {
				mEgl.eglMakeCurrent(eglDefaultDisplay, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				mEgl.eglDestroySurface(eglDefaultDisplay, eglDefaultSurface);
				eglDefaultSurface = null;
			}

			if (eglDefaultContext != null) {
				if (!mEgl.eglDestroyContext(eglDefaultDisplay,
						eglDefaultContext)) {
					throw new RuntimeException("eglDestroyContext failed");
				}
				eglDefaultContext = null;
			}

			mEgl.eglTerminate(eglDefaultDisplay);
			eglDefaultDisplay = null;
		}

		mWidget = false;
	}

	/**
	 * Starts widget mode: it gets and initializes the default display, picks a config through
	 * chooseConfig and setDpyFormat, and creates a context that shares no objects. The context is
	 * not made current here; widgetCreateSurface does that once a pbuffer exists. Any failure
	 * throws with mWidget still false.
	 */
	public static final void widgetEglStart(int[] cfg_attrib) {
		mEgl = (EGL10) EGLContext.getEGL();
		eglDefaultDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (eglDefaultDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetDisplay failed");
		}

		// eglInitialize fills version with the EGL major and minor numbers.
		if (!mEgl.eglInitialize(eglDefaultDisplay, version)) {
			throw new RuntimeException("eglInitialize failed");
		}

		eglDefaultConfig = chooseConfig(mEgl, eglDefaultDisplay, cfg_attrib);
		setDpyFormat(mEgl, eglDefaultDisplay, eglDefaultConfig);

		eglDefaultContext = mEgl.eglCreateContext(eglDefaultDisplay,
				eglDefaultConfig, EGL10.EGL_NO_CONTEXT, null);

		if ((eglDefaultContext == null)
				|| (eglDefaultContext == EGL10.EGL_NO_CONTEXT)) {
			eglDefaultContext = null;
			throw new RuntimeException("eglCreateContext failed");
		}

		mWidget = true;
	}

	/**
	 * A null effect source is sent as pointer 0; whether the native side rejects that shows up
	 * only as the code given to Object3D.throwEx.
	 */
	public final void addDrawQueueEffectSource(EffectSource effectSource,
			Transform trans) {
		int esp = 0;

		if (effectSource != null) {
			esp = effectSource.getNtvPointer();
		}

		int ex = NtvAddDrawQueueEffectSource(getNtvPointer(), esp, trans);
		Object3D.throwEx(ex);
	}

	/**
	 * Every overload here that takes a GL11 ignores it and delegates to the overload without it.
	 */
	public final void addDrawQueueEffectSource(GL11 gl,
			EffectSource effectSource, Transform trans) {
		this.addDrawQueueEffectSource(effectSource, trans);
	}

	public final void addDrawQueueFigure(Figure figure, Transform trans) {
		int fptr = 0;

		if (figure != null) {
			fptr = figure.getNtvPointer();
		}

		int ex = NtvAddDrawQueueFigure(getNtvPointer(), fptr, trans);
		Object3D.throwEx(ex);
	}

	public final void addDrawQueueFigure(GL11 gl, Figure figure, Transform trans) {
		this.addDrawQueueFigure(figure, trans);
	}

	/**
	 * Either buffer may be null and is then sent as pointer 0.
	 */
	public final void addDrawQueueVertexBuffer(VertexBuffer vertexBuffer,
			IndexBuffer indexBuffer, Transform trans) {
		int vptr = 0;
		int iptr = 0;

		if (vertexBuffer != null) {
			vptr = vertexBuffer.getNtvPointer();
		}

		if (indexBuffer != null) {
			iptr = indexBuffer.getNtvPointer();
		}

		int ex = NtvAddDrawQueueVertexBuffer(getNtvPointer(), vptr, iptr, trans);
		Object3D.throwEx(ex);
	}

	public final void addDrawQueueVertexBuffer(GL11 gl,
			VertexBuffer vertexBuffer, IndexBuffer indexBuffer, Transform trans) {
		this.addDrawQueueVertexBuffer(vertexBuffer, indexBuffer, trans);
	}

	/**
	 * Maps the bitmap's config to a native format code (ALPHA_8 to 7, ARGB_4444 to 5, ARGB_8888 to
	 * 2, RGB_565 to 3) and leaves 0 for any other or null config. bitmap must be non-null, since
	 * getConfig runs before any check.
	 */
	public final void bindRenderTarget(Bitmap bitmap) {
		int format = 0;
		Bitmap.Config config = bitmap.getConfig();
		if (config == Bitmap.Config.ALPHA_8) {
			format = 7;

		} else if (config == Bitmap.Config.ARGB_4444) {
			format = 5;

		} else if (config == Bitmap.Config.ARGB_8888) {
			format = 2;

		} else if (config == Bitmap.Config.RGB_565) {
			format = 3;

		}

		// The pixel buffer holds getRowBytes() * getHeight() bytes and is reallocated only when a
		// different bitmap is bound. A 320x240 ARGB_8888 bitmap with 1280 row bytes needs 307200
		// bytes.
		int ex;
		if (useDirectBuffer) {
			if (targetBitmap != bitmap) {
				targetBuffer = ByteBuffer.allocateDirect(bitmap.getRowBytes()
						* bitmap.getHeight());
				targetBitmap = bitmap;
			}

			ex = NtvBindRenderTarget_i_db(getNtvPointer(), format,
					bitmap.getWidth(), bitmap.getHeight(), targetBuffer);

			// A nonzero code drops the cached buffer and bitmap before the code reaches
			// Object3D.throwEx, so the next bind allocates afresh.
			if (ex != 0) {
				targetBuffer = null;
				targetBitmap = null;
			}
			Object3D.throwEx(ex);

		} else {
			if (targetBitmap != bitmap) {
				targetBuffer = ByteBuffer.allocate(bitmap.getRowBytes()
						* bitmap.getHeight());
				targetBitmap = bitmap;
			}

			byte[] pixels = targetBuffer.array();
			ex = NtvBindRenderTarget_i(getNtvPointer(), format,
					bitmap.getWidth(), bitmap.getHeight(), pixels);

			// values below ERP_EXS_LENGTH are error codes, not a target pointer
			if (ex < Object3D.ERP_EXS_LENGTH) {
				targetBuffer = null;
				targetBitmap = null;
				Object3D.throwEx(ex);
			}
			// Past the check, the return value is a native handle kept in targetPtr and handed
			// back to NtvReleaseRenderTarget.
			targetPtr = ex;
		}

		// Tells releaseRenderTarget to copy the rendered pixels into targetBitmap.
		targetBmpOn = true;
	}

	/**
	 * Texture targets bypass the bitmap buffers entirely; a null texture is sent as pointer 0.
	 */
	public final void bindRenderTarget(Texture texture) {
		int ptr = 0;

		if (texture != null) {
			ptr = texture.getNtvPointer();
		}

		int ex = NtvBindRenderTarget(getNtvPointer(), ptr);
		Object3D.throwEx(ex);
	}

	public final void bindRenderTarget(GL11 gl, Bitmap bmp) {
		this.bindRenderTarget(bmp);
	}

	public final void bindRenderTarget(GL11 gl, Texture texture) {
		this.bindRenderTarget(texture);
	}

	public final void clear(int color, int flag) {
		int ex = NtvClear(getNtvPointer(), color, flag);
		Object3D.throwEx(ex);
	}

	public final void clear(GL11 gl, int color, int flag) {
		this.clear(color, flag);
	}

	/**
	 * Releases the native context. For a view-backed instance it also finalizes the native surface
	 * state, either posted to the view as a SurfaceFinalizeTask or at once, as the native handler
	 * setting asks. ptr is zeroed afterwards, so a second dispose does nothing and other calls
	 * fail in getNtvPointer.
	 */
	public final void dispose() {
		if (ptr != 0) {
			Object3D.NtvUnref(ptr);

			if (surface != null) {
				int use = NtvGetStereoHardInfo(STEREOHD_ID_USE_HANDLER);
				if (use > 0) {
					surface.post(new SurfaceFinalizeTask(this));

				} else {
					Graphics3D.NtvFinalize(surface);
				}
			}
		}
		ptr = 0;
	}

	public final void drawEffectSource(EffectSource effectSource, Transform trans) {
		int esp = 0;

		if (effectSource != null) {
			esp = effectSource.getNtvPointer();
		}

		int ex = NtvDrawEffectSource(getNtvPointer(), esp, trans);
		Object3D.throwEx(ex);
	}

	public final void drawEffectSource(GL11 gl, EffectSource effectSource,
			Transform trans) {
		this.drawEffectSource(effectSource, trans);
	}

	public final void drawFigure(Figure figure, Transform trans, int flag) {
		int fptr = 0;

		if (figure != null) {
			fptr = figure.getNtvPointer();
		}

		int ex = NtvDrawFigure(getNtvPointer(), fptr, trans, flag);
		Object3D.throwEx(ex);
	}

	public final void drawFigure(GL11 gl, Figure figure, Transform trans,
			int flag) {
		this.drawFigure(figure, trans, flag);
	}

	public final void drawRect(GL11 gl, short x, short y, short w, short h,
			float z, int color, Appearance app, RegionF[] clip) {
		this.drawRect(x, y, w, h, z, color, app, clip);
	}

	public final void drawRect(short x, short y, short w, short h, float z,
			int color, Appearance app, RegionF[] clip) {
		int ap = 0;
		if (app != null) {
			ap = app.getNtvPointer();
		}

		int ex = NtvDrawRect(getNtvPointer(), x, y, w, h, z, color, ap, clip);
		Object3D.throwEx(ex);
	}

	public final void drawVertexBuffer(VertexBuffer vertexBuffer,
			IndexBuffer indexBuffer, Transform trans) {
		int vptr = 0;
		int iptr = 0;

		if (vertexBuffer != null) {
			vptr = vertexBuffer.getNtvPointer();
		}

		if (indexBuffer != null) {
			iptr = indexBuffer.getNtvPointer();
		}

		int ex = NtvDrawVertexBuffer(getNtvPointer(), vptr, iptr, trans);
		Object3D.throwEx(ex);
	}

	public final void drawVertexBuffer(GL11 gl, VertexBuffer vertexBuffer,
			IndexBuffer indexBuffer, Transform trans) {
		this.drawVertexBuffer(vertexBuffer, indexBuffer, trans);
	}

	/**
	 * Runs dispose during garbage collection, so an instance dropped without dispose still
	 * releases its native context; super.finalize runs even if dispose throws.
	 */
	@Override
	@SuppressWarnings("finally")
	protected final void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public final void finish() {
		int ex = NtvFinish(getNtvPointer());
		Object3D.throwEx(ex);
	}

	public final void finish(GL11 gl) {
		this.finish();
	}

	public final void flush() {
		int ex = NtvFlush(getNtvPointer());
		Object3D.throwEx(ex);
	}

	public final void flush(GL11 gl) {
		this.flush();
	}

	public final void flushDrawQueue(int filter) {
		int ex = NtvFlushDrawQueue(getNtvPointer(), filter);
		Object3D.throwEx(ex);
	}

	public final void flushDrawQueue(GL11 gl, int filter) {
		this.flushDrawQueue(filter);
	}

	public final int getAttribute() {
		return NtvGetAttribute(getNtvPointer());
	}

	public final int getLightNum() {
		return NtvGetLightNum(getNtvPointer());
	}

	/**
	 * Every instance method goes through here, so any call after dispose, or on an instance
	 * replaced by a newer getInstance, passes code 4 to Object3D.throwEx.
	 */
	final int getNtvPointer() {
		if (ptr == 0) {
			Object3D.throwEx(4);
		}
		return ptr;
	}

	public final void getProjectedPoint(Vector3D vec_wcs, Vector3D dst) {
		int ex = NtvGetProjectedPoint(getNtvPointer(), vec_wcs, dst);
		Object3D.throwEx(ex);
	}

	public final void getProjectedPointRev(Camera camera, Vector3D vwc,
			Vector3D vcc) {
		int cptr = 0;

		if (camera != null) {
			cptr = camera.getNtvPointer();
		}

		int ex = NtvGetProjectedPointRev(getNtvPointer(), cptr, vwc, vcc);
		Object3D.throwEx(ex);
	}

	/**
	 * key is one of the MCE_PROPERTIES_ constants; the answer comes straight from the native side
	 * with no error check.
	 */
	public final int getProperties(int key) {
		return NtvGetProperties(getNtvPointer(), key);
	}

	public final int getRenderingMode() {
		return NtvGetRenderingMode(getNtvPointer());
	}

	public final float getStereoReduceFactor() {
		return Graphics3D.NtvGetStereoReduceFactor(getNtvPointer());
	}

	public final float getStereoReduceFactorFromInstrument() {
		return Graphics3D
				.NtvGetStereoReduceFactorFromInstrument(getNtvPointer());
	}

	public final void purgeGLobject(int type) {
		int ex = NtvPurgeGLobject(getNtvPointer(), type);
		Object3D.throwEx(ex);
	}

	public final void purgeGLobject(GL11 gl, int type) {
		this.purgeGLobject(type);
	}

	/**
	 * Releases the native target. If a bitmap was bound, its pixels are copied back only when the
	 * native call returns 0, while the copy flag is cleared either way. The error code reaches
	 * Object3D.throwEx only after that bookkeeping.
	 */
	public final void releaseRenderTarget() {
		int ex;
		if (useDirectBuffer) {
			ex = NtvReleaseRenderTarget_db(getNtvPointer());

			if (targetBmpOn) {
				// rewind puts the buffer position back to 0, where copyPixelsFromBuffer starts
				// reading; the cast makes the call bind to Buffer.rewind.
				if (ex == 0) {
					((Buffer) targetBuffer).rewind();
					targetBitmap.copyPixelsFromBuffer(targetBuffer);
				}
				targetBmpOn = false;
			}

		} else {
			if (targetBmpOn) {
				byte[] pixels = targetBuffer.array();
				ex = NtvReleaseRenderTarget(getNtvPointer(), pixels, targetPtr);
				if (ex == 0) {
					((Buffer) targetBuffer).rewind();
					targetBitmap.copyPixelsFromBuffer(targetBuffer);
				}
				targetBmpOn = false;
			} else {
				// With no bitmap bound, for example after bindRenderTarget(Texture), neither a
				// pixel array nor a handle is passed.
				ex = NtvReleaseRenderTarget(getNtvPointer(), null, 0);
			}

		}

		Object3D.throwEx(ex);
	}

	public final void releaseRenderTarget(GL11 gl) {
		this.releaseRenderTarget();
	}

	/**
	 * Unlike most calls here, no error code is returned or checked.
	 */
	public final void resetDrawQueue() {
		NtvResetDrawQueue(getNtvPointer());
	}

	public final void resetDrawQueueSize() {
		int ex = NtvResetDrawQueueSize(getNtvPointer());
		Object3D.throwEx(ex);
	}

	public final void setAttribute(int attrib) {
		NtvSetAttribute(getNtvPointer(), attrib);
	}

	public final void setAttribute(GL11 gl, int attrib) {
		this.setAttribute(attrib);
	}

	public final void setCamera(Camera camera, Transform trans) {
		int cptr = 0;

		if (camera != null) {
			cptr = camera.getNtvPointer();
		}

		int ex = NtvSetCamera(getNtvPointer(), cptr, trans);
		Object3D.throwEx(ex);
	}

	public final void setCamera(Camera camera, Vector3D vecCameraPos,
			Vector3D vecTargetPos, Vector3D vecUp) {
		int cptr = 0;

		if (camera != null) {
			cptr = camera.getNtvPointer();
		}

		int ex = NtvSetCamera_at(getNtvPointer(), cptr, vecCameraPos,
				vecTargetPos, vecUp);
		Object3D.throwEx(ex);
	}

	public final void setClip(int x, int y, int w, int h) {
		int ex = NtvSetClip(getNtvPointer(), x, y, w, h);
		Object3D.throwEx(ex);
	}

	public final void setClip(GL11 gl, int x, int y, int w, int h) {
		this.setClip(x, y, w, h);
	}

	public final void setLight(int id, Light light, Transform trans) {
		int lptr = 0;

		if (light != null) {
			lptr = light.getNtvPointer();
		}

		int ex = NtvSetLight(getNtvPointer(), id, lptr, trans);
		Object3D.throwEx(ex);
	}

	public final void setLight(GL11 gl, int id, Light light, Transform trans) {
		this.setLight(id, light, trans);
	}

	public final void setProjectorTransform(int id, Transform trans) {
		int ex = NtvSetProjectorTransform(getNtvPointer(), id, trans);
		Object3D.throwEx(ex);
	}

	/**
	 * Does nothing unless Eruption reports stereo hardware enabled. In sync mode on a view-backed
	 * instance it records the parameters as CAMERAPARAM1 with the current native reduce factor,
	 * stores the value the sync native returns in stereoEruptionState and always applies it.
	 * Otherwise the native call gets the view, and setStereoHard runs only when the returned value
	 * differs from stereoState.
	 */
	public final void setStereoCameraParam(float horizParam, float vertParam) {
		int ex;
		int r;

		if (Eruption.isEnabledStereoHard()) {
			if (mStereoSyncSurfaceChanged && (surface != null)) {
				stereoCameraType = STEREO_TYPE_CAMERAPARAM1;
				stereoAPI = STEREO_TYPE_CAMERAPARAM1;
				stereoCameraParam_1 = horizParam;
				stereoCameraParam_2 = vertParam;
				stereoReduceFactore = NtvGetStereoReduceFactor(getNtvPointer());

				Eruption.ex[0] = 0;
				ex = NtvSetStereoCameraParamSync(getNtvPointer(), horizParam,
						vertParam, stereoReduceFactore, stereoHardState, true,
						Eruption.ex);
				Object3D.throwEx(Eruption.ex[0]);

				stereoEruptionState = ex;
				setStereoHard(ex);

			} else {
				Eruption.ex[0] = 0;
				r = NtvSetStereoCameraParam(getNtvPointer(), horizParam,
						vertParam, surface, Eruption.ex);
				Object3D.throwEx(Eruption.ex[0]);

				if (r != stereoState) {
					setStereoHard(r);
				}
			}
		}
	}

	/**
	 * Same flow as setStereoCameraParam but with the CAMERAPARAM2 natives and type; the recorded
	 * type decides which pair setStereoEruption and setStereoReduceFactor replay.
	 */
	public final void setStereoCameraParam2(float horizParam, float vertParam) {
		int ex;
		int r;

		if (Eruption.isEnabledStereoHard()) {
			if (mStereoSyncSurfaceChanged && (surface != null)) {
				stereoCameraType = STEREO_TYPE_CAMERAPARAM2;
				stereoAPI = STEREO_TYPE_CAMERAPARAM2;
				stereoCameraParam_1 = horizParam;
				stereoCameraParam_2 = vertParam;
				stereoReduceFactore = NtvGetStereoReduceFactor(getNtvPointer());

				Eruption.ex[0] = 0;
				ex = NtvSetStereoCameraParam2Sync(getNtvPointer(), horizParam,
						vertParam, stereoReduceFactore, stereoHardState, true,
						Eruption.ex);
				Object3D.throwEx(Eruption.ex[0]);

				stereoEruptionState = ex;
				setStereoHard(ex);

			} else {
				Eruption.ex[0] = 0;
				r = NtvSetStereoCameraParam2(getNtvPointer(), horizParam,
						vertParam, surface, Eruption.ex);
				Object3D.throwEx(Eruption.ex[0]);

				if (r != stereoState) {
					setStereoHard(r);
				}
			}
		}
	}

	/**
	 * In sync mode the new factor is re-sent with the recorded camera parameters through the Sync
	 * native matching stereoCameraType, passing false where the camera setters pass true. With no
	 * camera setter recorded it falls back to NtvSetStereoReduceFactor. The result always goes to
	 * setStereoHard here, while the non-sync path does so only when it changed.
	 */
	public final void setStereoReduceFactor(float factor) {
		int status;
		int r;

		if (Eruption.isEnabledStereoHard()) {
			if (mStereoSyncSurfaceChanged && (surface != null)) {
				status = stereoEruptionState;
				stereoReduceFactore = factor;
				stereoAPI = STEREO_TYPE_REDUCEFACTOR;

				Eruption.ex[0] = 0;
				if (stereoCameraType == STEREO_TYPE_CAMERAPARAM1) {
					r = NtvSetStereoCameraParamSync(getNtvPointer(),
							stereoCameraParam_1, stereoCameraParam_2, factor,
							stereoHardState, false, Eruption.ex);

				} else if (stereoCameraType == STEREO_TYPE_CAMERAPARAM2) {
					r = NtvSetStereoCameraParam2Sync(getNtvPointer(),
							stereoCameraParam_1, stereoCameraParam_2, factor,
							stereoHardState, false, Eruption.ex);

				} else {
					r = NtvSetStereoReduceFactor(getNtvPointer(), factor,
							surface, Eruption.ex);
				}
				Object3D.throwEx(Eruption.ex[0]);

				stereoEruptionState = r;
				setStereoHard(r);

			} else {
				Eruption.ex[0] = 0;
				r = NtvSetStereoReduceFactor(getNtvPointer(), factor, surface,
						Eruption.ex);
				Object3D.throwEx(Eruption.ex[0]);

				if (r != stereoState) {
					setStereoHard(r);
				}
			}
		}
	}

	public final void setViewport(int x, int y, int w, int h) {
		int ex = NtvSetViewport(getNtvPointer(), x, y, w, h);
		Object3D.throwEx(ex);
	}

	public final void setViewport(GL11 gl, int x, int y, int w, int h) {
		this.setViewport(x, y, w, h);
	}

	public final void setViewport2D(int x, int y, int w, int h) {
		int ex = NtvSetViewport2D(getNtvPointer(), x, y, w, h);
		Object3D.throwEx(ex);
	}

	/**
	 * After syncing the native context, sync mode copies the applied hardware value into
	 * stereoHardState and replays the recorded stereo parameters, the same step
	 * getInstance(GLSurfaceView) takes.
	 */
	public final void syncContext() {
		int ex = NtvSyncContext(getNtvPointer());
		Object3D.throwEx(ex);

		if (mStereoSyncSurfaceChanged && (surface != null)) {
			stereoHardState = stereoHardSetting;
			setStereoEruption();
		}
	}

	public final void syncContext(GL11 gl) {
		this.syncContext();
	}

	/**
	 * Returns the new context handle, which the constructor checks through Object3D.throwEx before
	 * use.
	 */
	private static native int NtvCreate();

	static native void NtvFinalize(Object surface);

	private static native int NtvSetStereo3DType(int type);

	private static native void NtvSetContextSize(int p, int w, int h);

	private static native int NtvAddDrawQueueEffectSource(int g, int sp,
			Object trans);

	private static native int NtvAddDrawQueueFigure(int g, int ptr, Object trans);

	private static native int NtvAddDrawQueueVertexBuffer(int g, int vptr,
			int iptr, Object trans);

	private static native int NtvBindRenderTarget(int g, int ptr);

	/**
	 * The array-path bind returns either an error code below Object3D.ERP_EXS_LENGTH or a target
	 * handle, while the direct-buffer variant below returns only an error code, with 0 for
	 * success.
	 */
	private static native int NtvBindRenderTarget_i(int g, int id, int w, int h,
			byte fmtd[]);

	private static native int NtvBindRenderTarget_i_db(int g, int id, int w,
			int h, Object buffer);

	private static native int NtvClear(int g, int color, int flag);

	private static native int NtvDrawEffectSource(int g, int ptr, Object trans);

	private static native int NtvDrawFigure(int g, int ptr, Object trans,
			int filter);

	private static native int NtvDrawRect(int g, short x, short y, short w,
			short h, float z, int color, int app, Object[] clip);

	private static native int NtvDrawVertexBuffer(int g, int vptr, int iptr,
			Object trans);

	private static native int NtvFinish(int g);

	private static native int NtvFlush(int g);

	private static native int NtvFlushDrawQueue(int g, int filter);

	private static native int NtvGetAttribute(int g);

	private static native int NtvGetLightNum(int g);

	private static native int NtvGetProjectedPoint(int g, Object vec_wcs,
			Object dst);

	private static native int NtvGetProjectedPointRev(int g, int c,
			Object vec_wcs, Object dst);

	private static native int NtvGetProperties(int g, int key);

	private static native int NtvGetRenderingMode(int g);

	private static native float NtvGetStereoReduceFactor(int p);

	private static native float NtvGetStereoReduceFactorFromInstrument(int p);

	private static native int NtvPurgeGLobject(int g, int type);

	/**
	 * Takes the pixel array and handle from the array-path bind, or null and 0 when no bitmap is
	 * bound; returns 0 on success.
	 */
	private static native int NtvReleaseRenderTarget(int g, byte pixels[], int i);

	private static native int NtvReleaseRenderTarget_db(int g);

	private static native void NtvResetDrawQueue(int g);

	private static native int NtvResetDrawQueueSize(int g);

	private static native void NtvSetAttribute(int g, int attrib);

	private static native int NtvSetCamera(int p, int ptr, Object trans);

	private static native int NtvSetCamera_at(int g, int ptr, Object cam,
			Object to, Object up);

	private static native int NtvSetClip(int g, int x, int y, int w, int h);

	private static native int NtvSetLight(int g, int index, int lptr,
			Object trans);

	private static native int NtvSetProjectorTransform(int g, int s,
			Object trans);

	static native void NtvSetStereoHard(Object surface, int method);

	private static native int NtvSetStereoCameraParam(int p, float horizParam,
			float vertParam, Object surface, int[] e);

	private static native int NtvSetStereoCameraParam2(int p, float horizParam,
			float vertParam, Object surface, int[] e);

	private static native int NtvSetStereoReduceFactor(int p, float factor,
			Object surface, int[] e);

	/**
	 * The sync variants take the reduce factor and stereoHardState as method and return the stereo
	 * value to apply; errors go to e[0], not to the return value.
	 */
	private static native int NtvSetStereoCameraParamSync(int p,
			float horizParam, float vertParam, float factor, int method,
			boolean useHandler, int[] e);

	private static native int NtvSetStereoCameraParam2Sync(int p,
			float horizParam, float vertParam, float factor, int method,
			boolean useHandler, int[] e);

	private static native void NtvSetStereoReduceFactorHard(int p);

	private static native int NtvSetViewport(int g, int x, int y, int w, int h);

	private static native int NtvSetViewport2D(int g, int x, int y, int w, int h);

	private static native int NtvSyncContext(int g);

	private static native void NtvInitDefaultEgl();

	/**
	 * A static query keyed by the STEREOHD_ID_ constants, independent of any context handle.
	 */
	private static native int NtvGetStereoHardInfo(int id);
}
