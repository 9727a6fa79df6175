package com.dh.platform.entities;

import java.util.List;

/**
 * The pay types that the overseas pay server offers (op=getpaytype), as Gson reads them.
 */
public class DHOverseaPayInfo {
	public List<PayItem> payList;
	/** the account's balance, shown with the "upay" type */
	public double dhPoint;

	public static class PayItem {
		/** 0 a local channel, 1 a web page in a dialog, 2 a web page in the browser */
		public int typeId;
		public String payName;
		public String showName;
		public String linkUrl;
		public String icon;
		public String rebateIcon;
		public String remark;
		public int sort;
	}
}
