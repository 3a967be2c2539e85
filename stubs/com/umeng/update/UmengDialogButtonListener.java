package com.umeng.update;

/**
 * Stand-in for the Umeng update service's dialog callback: told which button of the update
 * dialog was pressed. The stand-in never shows that dialog, as it finds no update.
 */
public interface UmengDialogButtonListener {

	void onClick(int status);
}
