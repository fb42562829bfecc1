package com.mx.garvarel.protocol;

/**
 * The command set spoken to a finger module over one driver.
 */
public interface MxFingerProtocol {

    /** The protocol's name and revision. */
    String description();
}
