/*
 * Wraps a native table of textures. It builds or purges the GL objects of all its textures in one
 * call and hands back single textures as Java Texture objects through getLocalRef. getTexture
 * passes the native result through throwEx before mapping it, while findTexture maps the result of
 * a lookup by gid directly.
 */
package com.norvovel.eruption.android;

import javax.microedition.khronos.opengles.GL11;

public final class TextureTable extends Object3D
{
	TextureTable()
	{
	}
	TextureTable(int p)
	{
		setNtvPointer(p);
	}
	
	private native static int NtvCreateGLobjectAll(int ntvPointer3D, int ntvPointerGL);
	public final void createGLobjectAll(Graphics3D g3D)
	{
		// A null g3D sends 0 as the Graphics3D handle.
		int ntvPtr3D = 0;
		if (g3D != null) {
			ntvPtr3D = g3D.getNtvPointer();
		}
		int out = NtvCreateGLobjectAll(getNtvPointer(), ntvPtr3D);
		throwEx(out);
	}
	
	private native static int NtvFindTexture(int ntvPointer, int gid);
	//	return Texture;
	public final Texture findTexture(int id)
	{
		int out = NtvFindTexture(getNtvPointer(), id);
		return (Texture)getLocalRef(out);
	}
	
	private native static int NtvGetTexture(int ntvPointer, int index);
	//	return Texture;
	public final Texture getTexture(int index)
	{
		int p = NtvGetTexture(getNtvPointer(), index);
		throwEx(p);
		return (Texture)getLocalRef(p);
	}
	
	private native static int NtvGetTextureNum(int ntvPointer);
	public final int getTextureNum()
	{
		int out = NtvGetTextureNum(getNtvPointer());
		return out;
	}
	
	private native static void NtvPurgeGLobjectAll(int ntvPointer);
	public final void purgeGLobjectAll(Graphics3D g3D)
	{
		NtvPurgeGLobjectAll(getNtvPointer());
	}

	public final void purgeGLobjectAll(Graphics3D g3D, GL11 gl)
	{
		NtvPurgeGLobjectAll(getNtvPointer());
	}
}
