/*
 * Told when a server data list update finishes, with a result flag or an error message.
 */
package com.garmeza.mobilauto;

public interface IServerDataListUpdateListener {
	void onServerDataListUpdateResult(boolean result);
	void onServerDataListUpdateError(String message);
}
