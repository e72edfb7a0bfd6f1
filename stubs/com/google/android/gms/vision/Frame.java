// Stand-in for Google Play services' vision Frame: a picture with its rotation, the number of
// quarter turns clockwise that make it upright (0 to 3).
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Frame {
    /**
     * Only ROTATION_90 is defined in this stub; Google's Frame also has ROTATION_0, ROTATION_180
     * and ROTATION_270.
     */
    public static final int ROTATION_90 = 1;

    private Bitmap bitmap;
    private final Metadata metadata = new Metadata();

    private Frame() { }

    public Bitmap getBitmap() { return bitmap; }

    public Metadata getMetadata() { return metadata; }

    /** The luminance of each pixel, row by row. */
    public ByteBuffer getGrayscaleImageData() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grey = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            grey[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        return ByteBuffer.wrap(grey);
    }

    public static class Metadata {
        private int width;
        private int height;
        private int rotation;

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public int getRotation() { return rotation; }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            if (bitmap != null) {
                frame.metadata.width = bitmap.getWidth();
                frame.metadata.height = bitmap.getHeight();
            }
            return this;
        }

        public Builder setRotation(int rotation) { frame.metadata.rotation = rotation & 3; return this; }

        public Frame build() {
            if (frame.bitmap == null) throw new IllegalStateException("Missing image data");
            return frame;
        }
    }
}
