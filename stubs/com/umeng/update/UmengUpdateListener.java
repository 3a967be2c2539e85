package com.umeng.update;

/**
 * Stand-in for the Umeng update service's callback: told the result of an update check
 * (status 0 when a new version is there, UmengUpdateAgent.STATUS_NO_UPDATE when none is).
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
