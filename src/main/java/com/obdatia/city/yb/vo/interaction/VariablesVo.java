/*
 * Wraps the board list as ColumnVo items; getData gives null when the JSON has no data key.
 */
package com.obdatia.city.yb.vo.interaction;

import java.util.List;

/**
 * The forum's "Variables" object (RootVo): data is the board list.
 */
public class VariablesVo {
	private List<ColumnVo> data;

	public List<ColumnVo> getData() {
		return data;
	}
}
