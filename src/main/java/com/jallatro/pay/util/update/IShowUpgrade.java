package com.jallatro.pay.util.update;

/**
 * Handed in by the caller through UpdateGame.setShowUpgrade; told when the server offers an update.
 */
public interface IShowUpgrade {
	void showUpgrade(boolean isUp, String url, String type, String title, String items, String version);
}
