/*
 * Holds one VariablesVo in a field named with a capital Variables, read and replaced through its
 * accessors.
 */
package com.obdatia.city.yb.vo.interaction;

public class RootVo {

	private VariablesVo Variables;

	public VariablesVo getVariables() {
		return Variables;
	}

	public void setVariables(VariablesVo variables) {
		Variables = variables;
	}
	
}
