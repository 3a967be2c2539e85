/*
 * Lets subclasses write single-argument background work and a result handler, both of which may
 * throw. activity is kept for toast and for subclasses.
 */
package com.obdatia.city.yb.task;

import android.os.AsyncTask;

import com.obdatia.city.yb.activity.BaseActivity;

/**
 * execute(param) runs doExecute(param) on a background thread, then doResult with its result on
 * the main thread. An exception from either is printed; when doExecute throws, doResult gets null.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected BaseActivity activity;

	public BaseTask(BaseActivity activity) {
		this.activity = activity;
	}

	public abstract Result doExecute(Params param) throws Exception;

	public abstract void doResult(Result result) throws Exception;

	@Override
	protected Result doInBackground(Params... params) {
		try {
			// Only params[0] is used. execute() with no arguments throws
			// ArrayIndexOutOfBoundsException, which is caught here and gives a null result.
			return doExecute(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		try {
			// result is null both when doExecute failed and when it returned null.
			doResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toast(String msg) {
		activity.toast(msg);
	}
}
