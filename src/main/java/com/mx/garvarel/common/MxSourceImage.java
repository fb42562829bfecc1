/*
 * Pairs two images, source and target, fixed at construction.
 */
package com.mx.garvarel.common;

public class MxSourceImage {
    public final MxImage source;
    public final MxImage target;

    public MxSourceImage(MxImage source, MxImage target) {
        this.source = source;
        this.target = target;
    }
}
