/*
 * Keeps single orders on disk, one file per order number at "<order cache dir>/<orderNum>.txt".
 * Saving turns the order into JSON, runs it through DHDESUtils.encryptDES together with the order
 * number and overwrites the file; loading reverses these steps, and deleting removes the file.
 */
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.utils.DHDESUtils;
import com.dh.framework.utils.DHFileUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHTransData;

/**
 * 
 * @Description: 保存订单到文件工具类
 */
public class OrderCacheUtils {

	// 保存订单
	public static void saveOrder(Context context,String orderNum,DHTransData orderData) {
		DHFileUtils.writeStringToFile(DHDESUtils.encryptDES(DHJsonUtils.toJson(orderData), orderNum),
				orderFilePath(context,orderNum), false); // override
	}
	
	// 读取订单
	public static DHTransData loadOrder(Context context,String orderNum) {
		String encryptOrder = DHFileUtils.readFile(orderFilePath(context,orderNum));
		DHTransData order = null;
		try {
			// decryptDES receives the same order number that saveOrder gave encryptDES. Any
			// decrypt or parse exception is printed and leaves order null, so callers must handle
			// a null result.
			order = DHJsonUtils.fromJson(DHDESUtils.decryptDES(encryptOrder, orderNum),
					DHTransData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	// 删除订单
	public static void deleteOrder(Context context,String orderNum) {
		DHFileUtils.deleteFile(orderFilePath(context,orderNum));
	}

	private static String orderFilePath(Context context,String orderNum) {
		return DHFileUtils.getOrderCacheDir(context) + "/" + orderNum + ".txt";
	}
	
}
