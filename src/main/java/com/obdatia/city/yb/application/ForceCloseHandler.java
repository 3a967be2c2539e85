package com.obdatia.city.yb.application;

import android.app.Activity;
import android.os.Looper;

/**
 * Process-wide default handler for uncaught exceptions. register() installs it and keeps the
 * application so that a crash on any thread can close the app's activities, then hands the
 * exception on to the default handler it replaced.
 */
public class ForceCloseHandler implements Thread.UncaughtExceptionHandler {

	private static ForceCloseHandler INSTANCE;

	private YBApplication app;

	private Thread.UncaughtExceptionHandler previous;

	private ForceCloseHandler() {
	}

	public static ForceCloseHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ForceCloseHandler();
		}
		return INSTANCE;
	}

	public void register(YBApplication app) {
		this.app = app;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Finishes every tracked activity and empties the stack, then the replaced handler logs the
		// throwable and ends the process.
		app.finishAct(1);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

	private void handleException(final Throwable ex) {
		final Activity currActivity = app.currActivity();
		new Thread("HandleException") {
			public final void run() {
				Looper.prepare();
				if (currActivity != null) {
					System.out.println("发生异常的activity：" + currActivity.getClass().getSimpleName());
					System.out.println("发生的异常" + ex.fillInStackTrace());
					ex.printStackTrace();
					System.out.println("发生的异常" + ex.getStackTrace());
				}
				Looper.loop();
			}
		}.start();
	}

}
