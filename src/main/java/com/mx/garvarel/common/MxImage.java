/*
 * Holds raw image bytes together with their width and height. It also has a tag slot that any
 * holder can reassign after construction.
 */
package com.mx.garvarel.common;

public class MxImage {

    public final byte[] data;
    public final int width;
    public final int height;
    public Object tag;

    public MxImage(byte[] data, int width, int height) {
        this(data,width,height,null);
    }

    public MxImage(byte[] data, int width, int height, Object tag) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.tag = tag;
    }


    @Override
    public String toString() {
        // Prints the byte count instead of the bytes, and shows null data as 0.
        return "MxImage{" +
                ", width=" + width +
                ", height=" + height +
                ", data=" + (data == null ? 0 : data.length) +
                ", tag=" + tag +
                '}';
    }
}
