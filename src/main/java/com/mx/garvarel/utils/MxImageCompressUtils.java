package com.mx.garvarel.utils;

import com.soldeza.fingerprint.ISOANSI;

import java.util.Arrays;

public class MxImageCompressUtils {

    /**
     *
     * @param image_data 需要压缩的数据
     * @param image_size_X 需要压缩的图像的长度
     * @param image_size_Y 需要压缩的图像的高度
     * @param image_dpi    需要压缩的图像的分辨率
     * @param compress_ratio 压缩倍数
     * @return null 失败 result 压缩后的图像数据
     */
    public static byte[] compress(byte[] image_data, int image_size_X, int image_size_Y, int image_dpi, int compress_ratio) {
        // 分配新的数组
        byte[] data = Arrays.copyOf(image_data, image_data.length);

        // The output is capped at 20 KiB. zzCompress puts the real length in read[0], and the
        // result is trimmed to it.
        byte[] result = new byte[20 * 1024];
        int[] read = new int[1];

        int return_code = ISOANSI.zzCompress(image_size_X, image_size_Y, image_dpi,
                data, compress_ratio, result, read, 2);

        // Only return code 0 counts as success. Any other code gives null.
        if (return_code == 0) {
            return Arrays.copyOf(result,read[0]);
        }
        return null;
    }


    /**
     * 解压图像数据
     * @param image 压缩后的图像数据
     * @return null 失败 result 解压后的图像数据
     */
    public static byte[] unCompress(byte[] image,int[] image_size_x,int[] img_size_y,int[] image_dpi){
        // The result is always 320 × 288 = 92160 bytes and is not trimmed. Width, height and dpi
        // come back through the one-element arrays.
        byte[] result = new byte[320 * 288];
        byte[] compressData = Arrays.copyOf(image,image.length);
        int return_code = ISOANSI.zzDecompress(compressData,image.length,result, image_dpi,image_size_x, img_size_y, 2);
        if (return_code == 0) {
            return result;
        }
        return null;
    }


}
