/*
 * Holds parallel sound tables that share their indexes: 19 music paths with 19 loop flags, 32
 * effect paths with 32 effect-group values and 32 voice-group values, a 32-entry voiceIds array,
 * and 18 voice paths with 18 voiceIndexes values. Each pair of parallel tables must keep the same
 * length, or lookups by a shared index go out of range. The class only holds data, and its private
 * constructor stops instantiation.
 */
package jp.co.calvotor.puyotsu.sound;

public final class SoundPaths {
    /**
     * The list skips bgm05, so from index 5 on the index is one less than the file number: index 5
     * loads bgm06.mp3.
     */
    public static final String[] bgmPaths = {
        "bgm/bgm00.mp3",
        "bgm/bgm01.mp3",
        "bgm/bgm02.mp3",
        "bgm/bgm03.mp3",
        "bgm/bgm04.mp3",
        "bgm/bgm06.mp3",
        "bgm/bgm07.mp3",
        "bgm/bgm08.mp3",
        "bgm/bgm09.mp3",
        "bgm/bgm10.mp3",
        "bgm/bgm11.mp3",
        "bgm/bgm12.mp3",
        "bgm/bgm13.mp3",
        "bgm/bgm14.mp3",
        "bgm/bgm15.mp3",
        "bgm/bgm16.mp3",
        "bgm/bgm17.mp3",
        "bgm/bgm18.mp3",
        "bgm/bgm19.mp3",
    };

    /**
     * One flag per entry of bgmPaths (19), and every one is true.
     */
    public static final boolean[] bgmLoop = {
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true
    };

    public static final String[] sePaths = {
        "se/se00.ogg",
        "se/se01.ogg",
        "se/se02.ogg",
        "se/se03.ogg",
        "se/se04.ogg",
        "se/se05.ogg",
        "se/se06.ogg",
        "se/se07.ogg",
        "se/se08.ogg",
        "se/se09.ogg",
        "se/se10.ogg",
        "se/se11.ogg",
        "se/se12.ogg",
        "se/se13.ogg",
        "se/se14.ogg",
        "se/se15.ogg",
        "se/se16.ogg",
        "se/se17.ogg",
        "se/se18.ogg",
        "se/se19.ogg",
        "se/se20.ogg",
        "se/se21.ogg",
        "se/se22.ogg",
        "se/se23.ogg",
        "se/se24.ogg",
        "se/se25.ogg",
        "se/se26.ogg",
        "se/se27.ogg",
        "se/se28.ogg",
        "se/se29.ogg",
        "se/se30.ogg",
        "se/se31.ogg",
    };

    /**
     * One value per sePaths entry, 32 in all; index i belongs to se/se{i}.ogg.
     */
    public static final int[] seGroups = {
        0x00, 0xfe, 0xff, 0x05, 0x08, 0x06, 0x10, 0x11,
        0x12, 0x13, 0x14, 0x15, 0x16, 0x00, 0x00, 0x00,
        0x00, 0x20, 0x00, 0x04, 0x1e, 0x17, 0x17, 0x17,
        0x17, 0x00, 0x18, 0x19, 0x1a, 0x1b, 0x20, 0x1f
    };

    /**
     * One value per sePaths entry, 32 in all, using only 0, 1 and 2.
     */
    public static final int[] voiceGroups = {
        0x02, 0x01, 0x00, 0x01, 0x02, 0x02, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02,
        0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00,
        0x01, 0x02, 0x02, 0x02, 0x02, 0x02, 0x01, 0x00,
    };

    /**
     * Starts as 32 zeros; the reference is final but any code can write the elements.
     */
    public static final int[] voiceIds = new int[32];

    public static final String[] voicePaths = {
        "voice/voice00_00.ogg",
        "voice/voice00_01.ogg",
        "voice/voice00_02.ogg",
        "voice/voice00_03.ogg",
        "voice/voice00_04.ogg",
        "voice/voice00_05.ogg",
        "voice/voice00_06.ogg",
        "voice/voice00_07.ogg",
        "voice/voice00_08.ogg",
        "voice/voice00_09.ogg",
        "voice/voice00_10.ogg",
        "voice/voice00_11.ogg",
        "voice/voice00_12.ogg",
        "voice/voice00_13.ogg",
        "voice/voice00_14.ogg",
        "voice/voice00_15.ogg",
        "voice/voice00_16.ogg",
        "voice/voice00_17.ogg",
    };

    /**
     * One value per voicePaths entry, 18 in all; the first seven values repeat at indexes 7 to 13.
     */
    public static final int[] voiceIndexes = {
        0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x20,
        0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x40, 0x40,
        0x40, 0x00
    };

    /**
     * Private, so the tables are reached only through static access.
     */
    private SoundPaths() {}
}
