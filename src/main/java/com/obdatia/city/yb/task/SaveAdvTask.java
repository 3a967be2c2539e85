/*
 * Stores an Adv in the local cityportal.db database, replacing any row with the same newsId.
 */
package com.obdatia.city.yb.task;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.vo.Adv;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class SaveAdvTask extends BaseTask<Adv, Void, Void>{

	public SaveAdvTask(BaseActivity context) {
		super(context);
	}

	@Override
	public Void doExecute(Adv adv) throws Exception {
		try {
			DbUtils dbUtils = DbUtils.create(activity,InitUtil.getDbFolderPath(activity), "cityportal.db");
			// Deleting by newsId before saving leaves one row per newsId; a DbException at any
			// step is printed and the task still returns null.
			dbUtils.delete(Adv.class, WhereBuilder.b("newsId", "=", adv.getNewsId()));
			dbUtils.save(adv);
		} catch (DbException e) {
			System.err.println(e.toString());
		}
		return null;
	}

	@Override
	public void doResult(Void result) throws Exception {
	}


}
