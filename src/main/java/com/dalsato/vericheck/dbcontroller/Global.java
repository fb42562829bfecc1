package com.dalsato.vericheck.dbcontroller;

/**
 * Holds the settings loaded at start for the whole application.
 */
public class Global {

	private static Global instance;
	private SettingsDetail setting;

	public static synchronized Global getInstance() {
		if (instance == null)
			instance = new Global();
		return instance;
	}

	public SettingsDetail getSetting() {
		return setting;
	}

	public void setSetting(SettingsDetail setting) {
		this.setting = setting;
	}
}
