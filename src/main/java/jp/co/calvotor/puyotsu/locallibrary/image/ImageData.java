package jp.co.calvotor.puyotsu.locallibrary.image;

/**
 * Holds the raw image block that the boot load reads into layer 1 of SceneRenderer.
 */
public final class ImageData {
   private static byte[] data;

   private ImageData() {
   }

   public static void load(byte[] bytes) {
      data = bytes;
   }
}
