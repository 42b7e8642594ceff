/*
 * Holds one row of the cfg_trace table with a numeric id, the trace text, a creation timestamp and
 * a remark. SimpleTraceFactory.writeToDB fills the remark column with the second half of trace
 * text between 2000 and 3999 characters long.
 */
package com.ai.appframe2.complex.trace.simpletrace;

import java.sql.Timestamp;

public class CFG_TRACE {
	private int trace_id;

	private String trace_content;

	private Timestamp create_date;
	private String remark;

	public int getTrace_id() {
		return trace_id;
	}

	public void setTrace_id(int traceId) {
		trace_id = traceId;
	}

	public String getTrace_content() {
		return trace_content;
	}

	public void setTrace_content(String traceContent) {
		trace_content = traceContent;
	}

	public Timestamp getCreate_date() {
		return create_date;
	}

	public void setCreate_date(Timestamp createDate) {
		create_date = createDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
