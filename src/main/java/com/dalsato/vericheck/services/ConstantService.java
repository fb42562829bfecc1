/*
 * Shared constants: four device identification strings and four integer codes, 1 through 4, for
 * the country setting.
 */
package com.dalsato.vericheck.services;

public class ConstantService {

	
	public static final String CREDENCE_TWO_DEVICE = "CredenceID CID";
	public static final String CREDENCE_ONE_DEVICE= "Samsung GT-I8190";
	public static final String HYF_DEVICE = "Alps vericheck";
	public static final String HYF_DEVICE2 = "HEROFUN BH502G";
	
	public static final int SETTINGS_COUNTRY_NIGERIA = 1;	
	public static final int SETTINGS_COUNTRY_GHANA = 2;
	public static final int SETTINGS_COUNTRY_SIERRA_LEONE = 3;
    public static final int SETTINGS_COUNTRY_GAMBIA = 4;
}
