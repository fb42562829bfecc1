/*
 * Image analysis, WSQ and template operations that DefaultHeroFunApi delegates to; it calls init
 * from openDevice and free from closeDevice, and only when a license path is set.
 */
package com.mx.garvarel.api.herofun;

import android.content.Context;

public interface HeroFunAlg {

    /**
     * DefaultHeroFunApi treats 0 and DefaultHeroFunAlg.CODE_PASS_1 as success.
     */
    int init(Context context, String filePath);

    int free();

    int getImageQuality(byte[] rawImage);

    int getNFIQuality(byte[] rawImage);

    int drawMinutiaePoint(byte[] rawImage);

    int getMinutiaeCount(byte[] rawImage);

    long compressToWSQ(byte[] rawImage, byte[] out);

    long unCompressFromWSQ(byte[] wsqs, long wsqSize, byte[] out);

    int createTemplateANSI(byte[] rawImage, byte[] templateBuffer);

    int createTemplateISO(byte[] rawImage, byte[] templateBuffer);

    int compareTemplatesANSI(byte[] templateToMatch, byte[] templateToMatched);

    int compareTemplatesISO(byte[] templateToMatch, byte[] templateToMatched);

    /**
     * In DefaultHeroFunAlg a non-negative result is the 0-based position of the matching template
     * in the database array.
     */
    int searchTemplatesANSI(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold);

    int searchTemplatesISO(byte[] templateToSearch, int numberOfDbTemplates, byte[] arrayOfDbTemplates, int scoreThreshold);

}
