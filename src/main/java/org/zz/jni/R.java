package org.zz.jni;

/**
 * Wrapper class for project resource IDs.
 */
public final class R {

    /* Not instantiable */
    private R() {
    }
}
