// Stand-in for the native library mx_drivers behind com.mx.garvarel.utils.MxImageTransformUtils:
// the image conversion to 256x360 and the finger area, computed from the image.
package com.dalsato.vericheck.host;

import com.mx.garvarel.utils.MxImageTransformUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(MxImageTransformUtils.class)
public class ShadowMxImageTransformUtils {

    static final int WIDTH = 256, HEIGHT = 360, BLOCK = 8, BACKGROUND = 200;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Scales the width x height image at the start of data to 256x360, in place. */
    @Implementation
    protected static int convert(byte[] data, int width, int height, boolean needPoint) {
        if (data.length < WIDTH * HEIGHT || width <= 0 || height <= 0) {
            return -1;
        }
        byte[] source = Arrays.copyOf(data, width * height);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                data[y * WIDTH + x] = source[(y * height / HEIGHT) * width + x * width / WIDTH];
            }
        }
        return 0;
    }

    /** The share (0..100) of 8x8 blocks that are darker than the reader's empty glass. */
    @Implementation
    public static int imageArea(byte[] image, int width, int height, int threshold) {
        int blocks = 0, covered = 0;
        for (int by = 0; by + BLOCK <= height; by += BLOCK) {
            for (int bx = 0; bx + BLOCK <= width; bx += BLOCK) {
                int sum = 0;
                for (int y = by; y < by + BLOCK; y++) {
                    for (int x = bx; x < bx + BLOCK; x++) {
                        sum += image[y * width + x] & 0xFF;
                    }
                }
                blocks++;
                if (sum / (BLOCK * BLOCK) < BACKGROUND) {
                    covered++;
                }
            }
        }
        return blocks == 0 ? 0 : covered * 100 / blocks;
    }
}
