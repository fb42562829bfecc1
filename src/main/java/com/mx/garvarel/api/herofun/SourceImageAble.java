/*
 * Lets a sensor give back both the raw capture and its converted image from a single capture.
 */
package com.mx.garvarel.api.herofun;

import com.mx.garvarel.common.MxSourceImage;
import com.mx.garvarel.common.Result;

public interface SourceImageAble {
    Result<MxSourceImage> getSourceImage(long timeout);
}
