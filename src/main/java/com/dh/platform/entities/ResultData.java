package com.dh.platform.entities;

import com.google.gson.Gson;

/**
 * A failure or cancel answer for the game, built as ResultData().code(c).desc(d).cancel(b):
 * the JSON of an SDKCallbackBean.
 */
public class ResultData {
	private final SDKCallbackBean bean = new SDKCallbackBean();

	public ResultData code(int code) {
		bean.setErrCode(String.valueOf(code));
		return this;
	}

	public ResultData desc(String desc) {
		bean.setErrMsg(desc);
		return this;
	}

	public ResultData cancel(boolean cancel) {
		bean.setIsCancel(String.valueOf(cancel));
		return this;
	}

	@Override
	public String toString() {
		return new Gson().toJson(bean);
	}
}
