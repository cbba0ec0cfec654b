/*
 * Reads a packed integer display list and draws it through either GL10 fixed-function calls or
 * Mc3dBase, depending on whether Mc3dBase is enabled. render rewinds the buffer and reads one
 * header word per command. The header's upper bytes give the command and an item count, and its
 * lower bits give a color mode and a blend type. Each command then reads its own payload of
 * vertices, texture coordinate ints and colors from the same buffer, so the payload layout must
 * match exactly what each branch reads. Texture blocks come from the BaseTexture given at
 * construction, and texture coordinates are converted by the renderer's layer. clipMode and
 * lastColor persist across render calls, and in stereo mode sprites are batched and flushed when
 * their state changes or the list ends.
 */
package jp.co.calvotor.puyotsu.base_d.android;

import com.norvovel.eruption.android.Texture;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps scratch arrays for the single-quad and sprite paths in 3D mode, so those paths allocate
 * nothing per command. Every such command overwrites these arrays, so their contents are only
 * meaningful until the next command.
 */
public final class DisplayListRenderer {
    /**
     * Four corners of x, y, z for the single-quad 3D path.
     */
    private float[] vertices = new float[12];
    /**
     * Eight texture coordinate ints, four pairs, read for a textured single quad. They are handed
     * with texCoords to fillQuadUv before texCoords goes to Mc3dBase.setTexcoords.
     */
    private int[] indices = new int[8];
    private float[] texCoords = new float[8];
    /**
     * One color per quad corner for the single-quad 3D path.
     */
    private int[] colors = new int[4];
    /**
     * Set by the 65024 command from its count and kept across render calls. When it is 1, the
     * 32768 end command restores a full-view clip.
     */
    private int clipMode = 0;
    /**
     * Corner order 0, 1, 3, 2 turns four corners listed around the quad into a triangle strip.
     * This gives the same two triangles that buildQuadIndices produces.
     */
    private short[] quadIndices = {0, 1, 3, 2};
    /**
     * Tint of the last stereo-batched sprite. A different tint forces the batch to be flushed
     * first. It starts at 0 and is not reset between render calls.
     */
    private int lastColor;
    /**
     * One sprite's x, y, z in the 3D sprite path.
     */
    private int[] positionData = new int[3];
    /**
     * One sprite record without a color: width, height, angle, u, v, w, h.
     */
    private int[] packedData = new int[7];
    /**
     * One sprite record with a trailing color, used when the color mode is 2048.
     */
    private int[] extendedData = new int[8];
    /**
     * Eight floats written by fillRectUv for each sprite.
     */
    private float[] transformed = new float[8];
    /**
     * Source of the TextureBlock for the 16-bit texture id carried by a prefix word.
     */
    private final BaseTexture textures;

    public DisplayListRenderer(BaseTexture textures) {
        this.textures = textures;
    }

    /**
     * Splits each quad into triangles (4i, 4i+1, 4i+3) and (4i+1, 4i+2, 4i+3), six indices per
     * quad. For quad 1 that gives 4, 5, 7, 5, 6, 7. Callers pass an 8-bit count, so the largest
     * index, 4*255-1 = 1019, fits in a short.
     */
    private static ShortBuffer buildQuadIndices(int quadCount) {
        short[] indices = new short[6 * quadCount];
        for (int i = 0; i < quadCount; i++) {
            int lookup1 = i * 6;
            int lookup2 = i * 4;
            indices[lookup1 + 0] = (short) (lookup2 + 0);
            indices[lookup1 + 1] = (short) (lookup2 + 1);
            indices[lookup1 + 2] = (short) (lookup2 + 3);
            indices[lookup1 + 3] = (short) (lookup2 + 1);
            indices[lookup1 + 4] = (short) (lookup2 + 2);
            indices[lookup1 + 5] = (short) (lookup2 + 3);
        }
        return GlRenderer.toShortBuffer(indices);
    }

    /**
     * Draws the commands in intBuffer from its start until a zero word or a 32768 command. The
     * buffer position moves past each command's payload, so a branch that reads a different number
     * of ints than the list holds shifts every later command.
     */
    public final void render(GL10 gl10, GlRenderer renderer, IntBuffer intBuffer) {
        boolean end = false;
        ((Buffer) intBuffer).rewind();
        int command = 0;
        // fmt, lastLighting and lastBlend hold the previous command, color mode and blend type.
        // They are only updated in stereo mode, where they decide when batched sprites must be
        // flushed.
        int fmt = -1;
        int lastLighting = -1;
        int lastBlend = -1;
        while (!end) {
            // -1 means untextured. Only a prefix word sets this, and it applies only to the
            // command that directly follows it.
            int texture = -1;
            int word = intBuffer.get();
            // A zero word also ends the list when no 32768 command is present.
            if (word == 0) {
                break;
            }
            // Bits 24-31 select the command, kept in place at 8-15, and bits 16-23 give the count,
            // 0 to 255. For example, word 0x04010000 gives command 1024 and count 1. The mask also
            // drops the sign bits that >> copies in when the top bit is set, as for 32768.
            int command2 = (word >> 16) & 0xff00;
            int count = (word >> 16) & 0xff;
            if (command2 == 34304) {
                // texture prefix: the actual command follows in the next word
                texture = word & 0xffff;
                // The prefix word has no payload, so the next word is split again into command and
                // count. Mode and type are then taken from this second word.
                word = intBuffer.get();
                count = (word >> 16) & 0xff;
                command2 = (word >> 16) & 0xff00;
            }
            // Bits 8-11 pick the color mode: 1024 reads one color for the whole command, and 2048
            // reads one color per vertex. Bits 4-7 pick the blend type, where 64 is additive in
            // setBlendMode.
            int mode = word & 3840;
            int type = word & 240;
            // Outside stereo 3D the command is used as it is. In stereo, a flush is triggered when
            // the previous command was 1280 and this one is a different command, or another 1280
            // with a different color mode or blend type. The queued sprites are then drawn before
            // that state changes.
            if (!Mc3dBase.isEnabled() || !Mc3dBase.isStereo()) {
                command = command2;
            } else {
                if (fmt == 1280) {
                    if (command2 == fmt) {
                        if (lastLighting != mode || lastBlend != type) {
                            Mc3dBase.flushSprites();
                            resetTexEnv(gl10);
                        }
                    } else {
                        Mc3dBase.flushSprites();
                        resetTexEnv(gl10);
                    }
                }
                command = command2;
                // These are recorded after the check, so the next command is compared against this
                // one.
                lastBlend = type;
                lastLighting = mode;
                fmt = command;
            }
            switch (command) {
                // Ends the list, and the while loop exits after this switch. With clipMode 1 the
                // clip becomes the whole view in GL, or Mc3dBase reapplies its clip. Other
                // clipMode values change nothing here.
                case 32768:
                    end = true;
                    switch (this.clipMode) {
                        case 1:
                            if (!Mc3dBase.isEnabled()) {
                                gl10.glEnable(GL10.GL_SCISSOR_TEST);
                                gl10.glScissor(0, 0, renderer.getViewWidth(), renderer.getViewHeight());
                                break;
                            } else {
                                Mc3dBase.applyClip();
                                break;
                            }
                    }
                    break;
                case 512:
                    // Draws count separate segments of two vertices each. The payload is 2*count
                    // vertices of three ints, then one color (mode 1024) or one color per vertex
                    // (mode 2048). A texture prefix is ignored.
                    int num = count * 2;
                    float[] vertexArray = new float[num * 3];
                    for (int i = 0; i < num; i++) {
                        int k = i * 3;
                        vertexArray[k + 0] = intBuffer.get();
                        // Every vertex read in this method negates y, so a positive list y becomes
                        // a negative GL y.
                        vertexArray[k + 1] = -(float) intBuffer.get();
                        vertexArray[k + 2] = intBuffer.get();
                    }
                    if (Mc3dBase.isEnabled()) {
                        // Sequential indices draw the vertices in stored order. Primitive code 1
                        // equals GL10.GL_LINES, the same primitive the GL path below uses.
                        short[] indices = new short[num];
                        for (int i2 = 0; i2 < num; i2++) {
                            indices[i2] = (short) i2;
                        }
                        Mc3dBase.setPositions(vertexArray);
                        Mc3dBase.setTexture((Texture) null);
                        if (mode == 1024) {
                            int[] colorArray = new int[num];
                            int color = intBuffer.get();
                            for (int i3 = 0; i3 < colorArray.length; i3++) {
                                colorArray[i3] = color;
                            }
                            Mc3dBase.setLightingEnabled(true);
                            Mc3dBase.setColors(colorArray);
                        } else if (mode == 2048) {
                            int[] colorArray2 = new int[num];
                            intBuffer.get(colorArray2);
                            Mc3dBase.setLightingEnabled(true);
                            Mc3dBase.setColors(colorArray2);
                        } else {
                            // With any other color mode no color ints are read, nothing is drawn,
                            // and the while loop moves on to the next word.
                            continue;
                        }
                        setBlendMode(gl10, type);
                        Mc3dBase.drawPrimitive(1, indices);
                        resetTexEnv(gl10);
                    } else {
                        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexArray));
                        // Texturing is switched off because line payloads carry no texture
                        // coordinates.
                        gl10.glDisable(GL10.GL_TEXTURE_2D);
                        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        if (mode == 1024) {
                            int[] colorArray3 = new int[num];
                            int color2 = intBuffer.get();
                            for (int i4 = 0; i4 < colorArray3.length; i4++) {
                                colorArray3[i4] = color2;
                            }
                            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                            // colorsToFloatBuffer gives four floats per packed color, matching the
                            // size 4 passed here.
                            gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray3));
                        } else if (mode == 2048) {
                            int[] colorArray4 = new int[num];
                            intBuffer.get(colorArray4);
                            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                            gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray4));
                        } else {
                            continue;
                        }
                        setBlendMode(gl10, type);
                        gl10.glPushMatrix();
                        // Each two vertices form a separate segment.
                        gl10.glDrawArrays(GL10.GL_LINES, 0, num);
                        gl10.glPopMatrix();
                    }
                    break;
                case 768:
                    // Draws count separate triangles. The payload is 3*count vertices, then, when
                    // textured, two coordinate ints per vertex, then the colors for the mode. For
                    // count 2 that is 18 position ints followed by 12 coordinate ints.
                    int num2 = count * 3;
                    float[] vertexArray2 = new float[num2 * 3];
                    for (int i5 = 0; i5 < num2; i5++) {
                        int k2 = i5 * 3;
                        vertexArray2[k2 + 0] = intBuffer.get();
                        vertexArray2[k2 + 1] = -(float) intBuffer.get();
                        vertexArray2[k2 + 2] = intBuffer.get();
                    }
                    if (Mc3dBase.isEnabled()) {
                        short[] indices2 = new short[num2];
                        for (int i6 = 0; i6 < indices2.length; i6++) {
                            indices2[i6] = (short) i6;
                        }
                        Mc3dBase.setPositions(vertexArray2);
                        if (texture != -1) {
                            int[] coordIndices = new int[num2 * 2];
                            intBuffer.get(coordIndices);
                            TextureBlock textureBlock = this.textures.getBlock(texture);
                            // The layer turns the coordinate ints into a FloatBuffer for this
                            // block. The 3D path copies num2*2 floats out of it because Mc3dBase
                            // takes arrays.
                            FloatBuffer uvBuffer = renderer.getLayer().uvTrianglesBuffer(textureBlock, count, coordIndices);
                            Mc3dBase.setTexture(textureBlock.getTexture());
                            float[] texcoords = new float[num2 * 2];
                            uvBuffer.get(texcoords);
                            Mc3dBase.setTexcoords(texcoords);
                        } else {
                            Mc3dBase.setTexture((Texture) null);
                            Mc3dBase.setTexcoords((float[]) null);
                        }
                        // When textured, a single color becomes a tint through setColor and
                        // lighting stays off. When untextured, the color is copied to every vertex
                        // as a color array.
                        if (mode == 1024) {
                            if (texture == -1) {
                                int[] colorArray5 = new int[num2];
                                int color3 = intBuffer.get();
                                for (int i7 = 0; i7 < colorArray5.length; i7++) {
                                    colorArray5[i7] = color3;
                                }
                                Mc3dBase.setLightingEnabled(true);
                                Mc3dBase.setColors(colorArray5);
                            } else {
                                setColor(gl10, intBuffer.get());
                                Mc3dBase.setLightingEnabled(false);
                                Mc3dBase.setColors((int[]) null);
                            }
                        } else if (mode == 2048) {
                            int[] colorArray6 = new int[num2];
                            intBuffer.get(colorArray6);
                            Mc3dBase.setLightingEnabled(true);
                            Mc3dBase.setColors(colorArray6);
                        } else {
                            // Unlike lines, triangles without a recognised color mode are still
                            // drawn, with no colors and no color ints read.
                            Mc3dBase.setLightingEnabled(false);
                            Mc3dBase.setColors((int[]) null);
                        }
                        setBlendMode(gl10, type);
                        // 4 equals GL10.GL_TRIANGLES.
                        Mc3dBase.drawPrimitive(4, indices2);
                        resetTexEnv(gl10);
                    } else {
                        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexArray2));
                        if (texture != -1) {
                            int[] coordIndices2 = new int[num2 * 2];
                            intBuffer.get(coordIndices2);
                            TextureBlock textureBlock2 = this.textures.getBlock(texture);
                            FloatBuffer uvBuffer2 = renderer.getLayer().uvTrianglesBuffer(textureBlock2, count, coordIndices2);
                            gl10.glEnable(GL10.GL_TEXTURE_2D);
                            // glBindTexture receives the block's getOriginX value as the texture
                            // name.
                            gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureBlock2.getOriginX());
                            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer2);
                        } else {
                            gl10.glDisable(GL10.GL_TEXTURE_2D);
                            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        }
                        // The color rules match the 3D branch above: tint when textured, a copied
                        // color array when not.
                        if (mode == 1024) {
                            if (texture == -1) {
                                int[] colorArray7 = new int[num2];
                                int color4 = intBuffer.get();
                                for (int i8 = 0; i8 < colorArray7.length; i8++) {
                                    colorArray7[i8] = color4;
                                }
                                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                                gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray7));
                            } else {
                                setColor(gl10, intBuffer.get());
                                gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                            }
                        } else if (mode == 2048) {
                            int[] colorArray8 = new int[num2];
                            intBuffer.get(colorArray8);
                            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                            gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray8));
                        } else {
                            gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                        }
                        setBlendMode(gl10, type);
                        gl10.glPushMatrix();
                        gl10.glDrawArrays(GL10.GL_TRIANGLES, 0, num2);
                        gl10.glPopMatrix();
                        // Undoes any tint from setColor, so the next command starts in GL_REPLACE.
                        resetTexEnv(gl10);
                    }
                    break;
                case 1024:
                    // Draws count quads of four corners each. The payload matches the triangle
                    // command, but with four vertices and eight coordinate ints per quad. A single
                    // quad is drawn as one strip.
                    if (count == 1) {
                        if (Mc3dBase.isEnabled()) {
                            // The 3D single-quad path reuses the member arrays instead of
                            // allocating.
                            float[] vertices2 = this.vertices;
                            short[] indices3 = this.quadIndices;
                            int[] coordIndices3 = this.indices;
                            float[] texcoords2 = this.texCoords;
                            int[] colors2 = this.colors;
                            for (int i9 = 0; i9 < 4; i9++) {
                                int k3 = i9 * 3;
                                vertices2[k3 + 0] = intBuffer.get();
                                vertices2[k3 + 1] = -(float) intBuffer.get();
                                vertices2[k3 + 2] = intBuffer.get();
                            }
                            Mc3dBase.setPositions(vertices2);
                            if (texture != -1) {
                                // Reads exactly eight ints, the length of this.indices.
                                intBuffer.get(coordIndices3);
                                TextureBlock textureBlock3 = this.textures.getBlock(texture);
                                renderer.getLayer().fillQuadUv(texcoords2, textureBlock3, coordIndices3);
                                Mc3dBase.setTexture(textureBlock3.getTexture());
                                Mc3dBase.setTexcoords(texcoords2);
                            } else {
                                Mc3dBase.setTexture((Texture) null);
                                Mc3dBase.setTexcoords((float[]) null);
                            }
                            if (mode == 1024) {
                                if (texture == -1) {
                                    int color5 = intBuffer.get();
                                    for (int i10 = 0; i10 < colors2.length; i10++) {
                                        colors2[i10] = color5;
                                    }
                                    Mc3dBase.setLightingEnabled(true);
                                    Mc3dBase.setColors(colors2);
                                } else {
                                    setColor(gl10, intBuffer.get());
                                    Mc3dBase.setLightingEnabled(false);
                                    Mc3dBase.setColors((int[]) null);
                                }
                            } else if (mode == 2048) {
                                // Reads exactly four colors, the length of this.colors.
                                intBuffer.get(colors2);
                                Mc3dBase.setLightingEnabled(true);
                                Mc3dBase.setColors(colors2);
                            } else {
                                Mc3dBase.setLightingEnabled(false);
                                Mc3dBase.setColors((int[]) null);
                            }
                            setBlendMode(gl10, type);
                            // 5 equals GL10.GL_TRIANGLE_STRIP.
                            Mc3dBase.drawPrimitive(5, indices3);
                            resetTexEnv(gl10);
                        } else {
                            // The GL single-quad path allocates fresh arrays for each command.
                            short[] indices4 = {0, 1, 3, 2};
                            float[] vertexArray3 = new float[12];
                            for (int i11 = 0; i11 < 4; i11++) {
                                int k4 = i11 * 3;
                                vertexArray3[k4 + 0] = intBuffer.get();
                                vertexArray3[k4 + 1] = -(float) intBuffer.get();
                                vertexArray3[k4 + 2] = intBuffer.get();
                            }
                            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexArray3));
                            if (texture != -1) {
                                int[] coordIndices4 = new int[8];
                                intBuffer.get(coordIndices4);
                                TextureBlock textureBlock4 = this.textures.getBlock(texture);
                                FloatBuffer uvBuffer3 = renderer.getLayer().uvQuadBuffer(textureBlock4, coordIndices4);
                                gl10.glEnable(GL10.GL_TEXTURE_2D);
                                gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureBlock4.getOriginX());
                                gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer3);
                            } else {
                                gl10.glDisable(GL10.GL_TEXTURE_2D);
                                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            }
                            if (mode == 1024) {
                                if (texture == -1) {
                                    int[] colorArray9 = new int[4];
                                    int color6 = intBuffer.get();
                                    for (int i12 = 0; i12 < colorArray9.length; i12++) {
                                        colorArray9[i12] = color6;
                                    }
                                    gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                                    gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray9));
                                } else {
                                    setColor(gl10, intBuffer.get());
                                    gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                                }
                            } else if (mode == 2048) {
                                int[] colorArray10 = new int[4];
                                intBuffer.get(colorArray10);
                                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                                gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray10));
                            } else {
                                gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                            }
                            setBlendMode(gl10, type);
                            gl10.glPushMatrix();
                            gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, GlRenderer.toShortBuffer(indices4));
                            gl10.glPopMatrix();
                            resetTexEnv(gl10);
                        }
                    } else {
                        // Several quads become two triangles each through buildQuadIndices. For
                        // count 3 that is 12 vertices, 24 coordinate ints and 18 indices.
                        int num3 = count * 4;
                        float[] vertexArray4 = new float[num3 * 3];
                        for (int i13 = 0; i13 < num3; i13++) {
                            int k5 = i13 * 3;
                            vertexArray4[k5 + 0] = intBuffer.get();
                            vertexArray4[k5 + 1] = -(float) intBuffer.get();
                            vertexArray4[k5 + 2] = intBuffer.get();
                        }
                        if (Mc3dBase.isEnabled()) {
                            Mc3dBase.setPositions(vertexArray4);
                            if (texture != -1) {
                                int[] coordIndices5 = new int[num3 * 2];
                                intBuffer.get(coordIndices5);
                                TextureBlock textureBlock5 = this.textures.getBlock(texture);
                                FloatBuffer uvBuffer4 = renderer.getLayer().uvQuadsBuffer(textureBlock5, count, coordIndices5);
                                Mc3dBase.setTexture(textureBlock5.getTexture());
                                float[] texcoords3 = new float[num3 * 2];
                                uvBuffer4.get(texcoords3);
                                Mc3dBase.setTexcoords(texcoords3);
                            } else {
                                Mc3dBase.setTexture((Texture) null);
                                Mc3dBase.setTexcoords((float[]) null);
                            }
                            if (mode == 1024) {
                                if (texture == -1) {
                                    int[] colorArray11 = new int[num3];
                                    int color7 = intBuffer.get();
                                    for (int i14 = 0; i14 < colorArray11.length; i14++) {
                                        colorArray11[i14] = color7;
                                    }
                                    Mc3dBase.setLightingEnabled(true);
                                    Mc3dBase.setColors(colorArray11);
                                } else {
                                    setColor(gl10, intBuffer.get());
                                    Mc3dBase.setLightingEnabled(false);
                                    Mc3dBase.setColors((int[]) null);
                                }
                            } else if (mode == 2048) {
                                int[] colorArray12 = new int[num3];
                                intBuffer.get(colorArray12);
                                Mc3dBase.setLightingEnabled(true);
                                Mc3dBase.setColors(colorArray12);
                            } else {
                                Mc3dBase.setLightingEnabled(false);
                                Mc3dBase.setColors((int[]) null);
                            }
                            setBlendMode(gl10, type);
                            // The ShortBuffer is copied into an array because drawPrimitive takes
                            // a short[]. Its capacity, 6*count, sizes the copy.
                            ShortBuffer tmpBuffer = buildQuadIndices(count);
                            short[] indices5 = new short[tmpBuffer.capacity()];
                            tmpBuffer.get(indices5);
                            Mc3dBase.drawPrimitive(4, indices5);
                            resetTexEnv(gl10);
                        } else {
                            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexArray4));
                            if (texture != -1) {
                                int[] coordIndices6 = new int[num3 * 2];
                                intBuffer.get(coordIndices6);
                                TextureBlock textureBlock6 = this.textures.getBlock(texture);
                                FloatBuffer uvBuffer5 = renderer.getLayer().uvQuadsBuffer(textureBlock6, count, coordIndices6);
                                gl10.glEnable(GL10.GL_TEXTURE_2D);
                                gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureBlock6.getOriginX());
                                gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer5);
                            } else {
                                gl10.glDisable(GL10.GL_TEXTURE_2D);
                                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            }
                            if (mode == 1024) {
                                if (texture == -1) {
                                    int[] colorArray13 = new int[num3];
                                    int color8 = intBuffer.get();
                                    for (int i15 = 0; i15 < colorArray13.length; i15++) {
                                        colorArray13[i15] = color8;
                                    }
                                    gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                                    gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray13));
                                } else {
                                    setColor(gl10, intBuffer.get());
                                    gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                                }
                            } else if (mode == 2048) {
                                int[] colorArray14 = new int[num3];
                                intBuffer.get(colorArray14);
                                gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                                gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray14));
                            } else {
                                gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                            }
                            setBlendMode(gl10, type);
                            gl10.glPushMatrix();
                            // count * 2 * 3 is six indices per quad, the number buildQuadIndices
                            // writes.
                            gl10.glDrawElements(GL10.GL_TRIANGLES, count * 2 * 3, GL10.GL_UNSIGNED_SHORT, buildQuadIndices(count));
                            gl10.glPopMatrix();
                            resetTexEnv(gl10);
                        }
                    }
                    break;
                case 1280:
                    // Draws count textured sprites. All positions come first, three ints each,
                    // followed by one record per sprite of width, height, angle, u, v, w, h, plus
                    // a color in mode 2048. getBlock is always called with the texture id, so a
                    // prefix word must supply it.
                    if (Mc3dBase.isEnabled()) {
                        int[] position3 = this.positionData;
                        int[] extension = mode == 2048 ? this.extendedData : this.packedData;
                        float[] uvTextureMatrix = this.transformed;
                        // In 3D the payload is read in place: two cursors step through the buffer
                        // together instead of reading it in sequence.
                        int posOffset = intBuffer.position();
                        TextureBlock textureBlock7 = this.textures.getBlock(texture);
                        // Texture, lighting and blend are set once for the whole command because
                        // every sprite shares them.
                        Mc3dBase.setTexture(textureBlock7.getTexture());
                        Mc3dBase.setLightingEnabled(false);
                        setBlendMode(gl10, type);
                        // The records start 3*count ints after the positions. For three sprites in
                        // mode 2048, positions fill p to p+8 and records fill p+9 to p+32.
                        int posOffset2 = posOffset + (3 * count);
                        for (int sp = 0; sp < count; sp++) {
                            ((Buffer) intBuffer).position(posOffset);
                            intBuffer.get(position3, 0, position3.length);
                            int posOffset3 = intBuffer.position();
                            ((Buffer) intBuffer).position(posOffset2);
                            intBuffer.get(extension, 0, extension.length);
                            int posOffset4 = intBuffer.position();
                            float x = position3[0];
                            float y = -position3[1];
                            float z = position3[2];
                            float sx = extension[0];
                            float sy = extension[1];
                            // 12-bit angle converted to degrees, reversed direction
                            float rotation = 360 - ((extension[2] & 0xfff) * 360 >> 12);
                            int u = extension[3];
                            int v = extension[4];
                            int w = extension[5];
                            int h = extension[6];
                            // Only elements 0, 1, 4 and 5 of the filled array are passed on to the
                            // sprite call.
                            renderer.getLayer().fillRectUv(uvTextureMatrix, textureBlock7, u, v, w, h);
                            if (mode == 2048) {
                                int color9 = extension[7];
                                // Batched sprites share a tint, so a new tint flushes the sprites
                                // queued under the old one before setColor applies it. lastColor
                                // is a field, so the first comparison uses the tint left by an
                                // earlier call.
                                if (Mc3dBase.isStereo() && this.lastColor != color9) {
                                    this.lastColor = color9;
                                    Mc3dBase.flushSprites();
                                }
                                setColor(gl10, color9);
                            }
                            // rotation is passed as a fraction of a full turn
                            if (!Mc3dBase.isStereo()) {
                                // 0.0027777778 is 1/360, so 270 degrees becomes 0.75.
                                Mc3dBase.drawSpriteNow(x, y, z, sx, sy, rotation * 0.0027777778f, uvTextureMatrix[0], uvTextureMatrix[1], uvTextureMatrix[4], uvTextureMatrix[5]);
                                // Immediate draws reset the tint after each sprite. Batched
                                // sprites keep it until a flush.
                                resetTexEnv(gl10);
                            } else {
                                Mc3dBase.drawSprite(x, y, z, sx, sy, rotation * 0.0027777778f, uvTextureMatrix[0], uvTextureMatrix[1], uvTextureMatrix[4], uvTextureMatrix[5]);
                            }
                            // After the last sprite the buffer sits just past its record, which is
                            // the end of this payload, so the next header is read from the right
                            // place.
                            posOffset = posOffset3;
                            posOffset2 = posOffset4;
                        }
                    } else {
                        // The GL path reads both blocks in sequence, leaving the buffer right
                        // after the last record.
                        int[] positionData2 = new int[3 * count];
                        intBuffer.get(positionData2);
                        int[] extensions = new int[(mode == 2048 ? 8 : 7) * count];
                        intBuffer.get(extensions);
                        float[] vertexBuffer = new float[12];
                        TextureBlock textureBlock8 = this.textures.getBlock(texture);
                        short[] quadIndices = {0, 1, 3, 2};
                        gl10.glEnable(GL10.GL_TEXTURE_2D);
                        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureBlock8.getOriginX());
                        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        gl10.glDisableClientState(GL10.GL_COLOR_ARRAY);
                        setBlendMode(gl10, type);
                        for (int sp2 = 0; sp2 < count; sp2++) {
                            int pp = sp2 * 3;
                            int ep = sp2 * (mode == 2048 ? 8 : 7);
                            // >> 1 halves the record sizes into half extents. A width of 20 puts
                            // the corners at -10 and 10 around the center. The 3D path passes the
                            // sizes unhalved.
                            float sx2 = extensions[ep + 0] >> 1;
                            float sy2 = extensions[ep + 1] >> 1;
                            // 12-bit angle converted to degrees, reversed direction
                            float rotation2 = 360 - ((extensions[ep + 2] & 0xfff) * 360 >> 12);
                            int u2 = extensions[ep + 3];
                            int v2 = extensions[ep + 4];
                            int w2 = extensions[ep + 5];
                            int h2 = extensions[ep + 6];
                            if (mode == 2048) {
                                setColor(gl10, extensions[ep + 7]);
                            }
                            float x2 = positionData2[pp + 0];
                            float y2 = positionData2[pp + 1];
                            float z2 = positionData2[pp + 2];
                            // The corners are (-sx2, sy2), (sx2, sy2), (sx2, -sy2), (-sx2, -sy2)
                            // around the origin at depth z2. Index order 0, 1, 3, 2 makes them a
                            // strip.
                            vertexBuffer[0] = -sx2;
                            vertexBuffer[1] = sy2;
                            vertexBuffer[2] = z2;
                            vertexBuffer[3] = sx2;
                            vertexBuffer[4] = sy2;
                            vertexBuffer[5] = z2;
                            vertexBuffer[6] = sx2;
                            vertexBuffer[7] = -sy2;
                            vertexBuffer[8] = z2;
                            vertexBuffer[9] = -sx2;
                            vertexBuffer[10] = -sy2;
                            vertexBuffer[11] = z2;
                            FloatBuffer uvBuffer6 = renderer.getLayer().uvRectBuffer(textureBlock8, u2, v2, w2, h2);
                            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexBuffer));
                            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer6);
                            gl10.glPushMatrix();
                            // The quad is rotated about its own center, then moved to (x2, -y2),
                            // matching the y negation used elsewhere. Push and pop keep each
                            // sprite's transform from affecting the next.
                            gl10.glTranslatef(x2, -y2, 0.0f);
                            gl10.glRotatef(rotation2, 0.0f, 0.0f, 1.0f);
                            gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, GlRenderer.toShortBuffer(quadIndices));
                            gl10.glPopMatrix();
                            resetTexEnv(gl10);
                        }
                    }
                    break;
                // Draws the outline of four corners. Indices 0, 1, 2, 3, 0 return to the first
                // corner, closing the line strip. A texture prefix is ignored. For modes other
                // than 1024 and 2048 no color ints are read and the color state is not changed
                // here.
                case 1536:
                    short[] indices6 = {0, 1, 2, 3, 0};
                    float[] vertexArray5 = new float[12];
                    for (int i16 = 0; i16 < 4; i16++) {
                        int k6 = i16 * 3;
                        vertexArray5[k6 + 0] = intBuffer.get();
                        vertexArray5[k6 + 1] = -(float) intBuffer.get();
                        vertexArray5[k6 + 2] = intBuffer.get();
                    }
                    if (!Mc3dBase.isEnabled()) {
                        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, GlRenderer.toFloatBuffer(vertexArray5));
                        gl10.glDisable(GL10.GL_TEXTURE_2D);
                        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                        if (mode == 1024) {
                            int[] colorArray15 = new int[4];
                            int color10 = intBuffer.get();
                            for (int i17 = 0; i17 < colorArray15.length; i17++) {
                                colorArray15[i17] = color10;
                            }
                            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                            gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray15));
                        } else if (mode == 2048) {
                            int[] colorArray16 = new int[4];
                            intBuffer.get(colorArray16);
                            gl10.glEnableClientState(GL10.GL_COLOR_ARRAY);
                            gl10.glColorPointer(4, GL10.GL_FLOAT, 0, GlRenderer.colorsToFloatBuffer(colorArray16));
                        }
                        setBlendMode(gl10, type);
                        gl10.glPushMatrix();
                        gl10.glDrawElements(GL10.GL_LINE_STRIP, 5, GL10.GL_UNSIGNED_SHORT, GlRenderer.toShortBuffer(indices6));
                        gl10.glPopMatrix();
                    } else {
                        Mc3dBase.setPositions(vertexArray5);
                        Mc3dBase.setTexture((Texture) null);
                        Mc3dBase.setTexcoords((float[]) null);
                        if (mode == 1024) {
                            int[] colorArray17 = new int[4];
                            int color11 = intBuffer.get();
                            for (int i18 = 0; i18 < colorArray17.length; i18++) {
                                colorArray17[i18] = color11;
                            }
                            Mc3dBase.setLightingEnabled(true);
                            Mc3dBase.setColors(colorArray17);
                        } else if (mode == 2048) {
                            int[] colorArray18 = new int[4];
                            intBuffer.get(colorArray18);
                            Mc3dBase.setLightingEnabled(true);
                            Mc3dBase.setColors(colorArray18);
                        }
                        setBlendMode(gl10, type);
                        // 3 equals GL10.GL_LINE_STRIP.
                        Mc3dBase.drawPrimitive(3, indices6);
                        resetTexEnv(gl10);
                    }
                    break;
                case 33792:
                    // Count 1 removes the clip: GL disables scissoring, and the 3D path calls
                    // applyClip. Any other count reads a rectangle as min x, min y, max x, max y.
                    if (count == 1) {
                        if (!Mc3dBase.isEnabled()) {
                            gl10.glDisable(GL10.GL_SCISSOR_TEST);
                        } else {
                            Mc3dBase.applyClip();
                        }
                    } else {
                        try {
                            if (!Mc3dBase.isEnabled()) {
                                int min_x = intBuffer.get();
                                int min_y = intBuffer.get();
                                // Java evaluates arguments left to right, so the third get()
                                // returns max x and the fourth max y. The values 10, 20, 110, 70
                                // clip to (10, 20), 100 by 50.
                                setScissor(gl10, renderer, min_x, min_y, intBuffer.get() - min_x, intBuffer.get() - min_y);
                            } else {
                                int min_x2 = intBuffer.get();
                                int min_y2 = intBuffer.get();
                                Mc3dBase.setClip(min_x2, min_y2, intBuffer.get() - min_x2, intBuffer.get() - min_y2);
                            }
                        } catch (BufferUnderflowException e) {
                            // incomplete clip rectangle at the end of the list is ignored
                        }
                    }
                    break;
                case 65024:
                    // Keeps count as clipMode for this and later render calls. Mode 1 clips to the
                    // whole screen through setScissor, which does nothing while Mc3dBase is
                    // enabled.
                    this.clipMode = count;
                    switch (this.clipMode) {
                        case 1:
                            setScissor(gl10, renderer, 0, 0, renderer.getScreenWidth(), renderer.getScreenHeight());
                            break;
                    }
                    break;
            }
        }
        // Draws any stereo sprites still queued by the last commands, then resets the color.
        if (Mc3dBase.isEnabled() && Mc3dBase.isStereo()) {
            Mc3dBase.flushSprites();
            resetTexEnv(gl10);
        }
    }

    /**
     * Converts a pixel rectangle with y measured from the top into glScissor window coordinates,
     * whose origin is at the bottom. The bottom edge, y + height, is mapped to world units and
     * subtracted from the view height. It only acts when Mc3dBase is disabled.
     */
    private static void setScissor(GL10 gl, GlRenderer renderer, int x, int y, int width, int height) {
        int gx = (int) renderer.pixelToWorldX(x);
        int gy = (int) (renderer.getViewHeight() - renderer.pixelToWorldY(y + height));
        int gwidth = (int) renderer.pixelsToWorld(width);
        int gheight = (int) renderer.pixelsToWorld(height);
        if (!Mc3dBase.isEnabled()) {
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glScissor(gx, gy, gwidth, gheight);
        }
    }

    /**
     * Type 64 adds the alpha-weighted source to the destination. Every other type uses ordinary
     * alpha blending. In 3D the raw type goes to Mc3dBase.
     */
    private static void setBlendMode(GL10 gl, int type) {
        if (!Mc3dBase.isEnabled()) {
            switch (type) {
                case 64:
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                    return;
                default:
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    return;
            }
        }
        Mc3dBase.setBlendMode(type);
    }

    /**
     * Restores GL_REPLACE so a tint from setColor stops modulating later textures, and zeroes the
     * current color. In 3D, Mc3dBase resets its own color instead.
     */
    private static void resetTexEnv(GL10 gl) {
        if (!Mc3dBase.isEnabled()) {
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
            return;
        }
        Mc3dBase.resetColor();
    }

    /**
     * Applies one packed color as a tint. colorsToFloatBuffer gives four floats that go to
     * glColor4f in order, and GL_MODULATE multiplies the texture by them. Callers follow each draw
     * with resetTexEnv.
     */
    private static void setColor(GL10 gl, int color) {
        if (!Mc3dBase.isEnabled()) {
            FloatBuffer floatBuffer = GlRenderer.colorsToFloatBuffer(new int[]{color});
            float red = floatBuffer.get();
            float green = floatBuffer.get();
            float blue = floatBuffer.get();
            float alpha = floatBuffer.get();
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glColor4f(red, green, blue, alpha);
            return;
        }
        Mc3dBase.setTintColor(color);
    }
}
