package com.dalsato.vericheck.crossmatch;

/**
 * The matcher of the earlier reader, held by FleetBioForHYFService; the HEROFUN reader's own SDK
 * now captures and matches, so it holds nothing.
 */
public class UareUBiomericWrapper {
}
