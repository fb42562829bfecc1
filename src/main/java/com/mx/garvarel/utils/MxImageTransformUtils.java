/*
 * Wraps a native image conversion from the mx_drivers library. convertImage checks the size,
 * copies the pixels into a fixed 92160-byte buffer and lets the native code rewrite that buffer in
 * place. On success it returns the buffer as a new MxImage; imageArea is a direct native call.
 */
package com.mx.garvarel.utils;

import com.mx.garvarel.common.MxImage;

public class MxImageTransformUtils {

    static {
        // Loading in the static initializer makes the native methods callable as soon as the class
        // is first used.
        System.loadLibrary("mx_drivers");
    }

    private MxImageTransformUtils() { }



    public static MxImage convertImage(MxImage mxImage){
        return convertImage(mxImage,true);
    }

    /** 图像转换 */
    public static MxImage convertImage(MxImage mxImage,boolean needPoint) {
        if (mxImage == null) throw new NullPointerException("image is null ");
        // The image must also fit the 92160-byte buffer below, so 320 wide allows 288 high.
        if (mxImage.width > 320 ||
                mxImage.height > 360 ||
                mxImage.width * mxImage.height > 320 * 288 ||
                mxImage.width * mxImage.height > mxImage.data.length)
            throw new IllegalArgumentException("Size error ");
        byte[] out_image = new byte[ 320 * 288];
        System.arraycopy(mxImage.data,0,out_image,0,mxImage.width * mxImage.height);
        int result = convert(out_image,mxImage.width,mxImage.height,needPoint);
        if (result == 0) {
            // The result is described with 256 and 360, whose product is the 92160-byte buffer
            // size, whatever the input size was; the fourth argument is the input array's length.
            return new MxImage(out_image,256,360,mxImage.data.length);
        }else {
            return null;
        }
    }

    /** 图像转换 */
    private static native int convert(byte[] data, int width, int height,boolean needPoint);


    /** 计算指纹图像的面积 */
    public static native int imageArea(byte[] image, int width, int height, int threshold);

}
