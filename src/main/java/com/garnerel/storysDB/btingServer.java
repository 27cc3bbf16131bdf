/*
 * Sends GET requests to the old catalog service and returns the reply text through
 * DoFile.doUpdate, which yields "" on any failure.
 */
package com.garnerel.storysDB;

/**
 * 旧版目录服务：返回服务端的文字，没有新数据时为 "anyType{}"
 */
public class btingServer {

	public static final String URL = "http://www.storyapp.example/app/iPhone.mobile/Service.asmx/";

	/** "用户号&##会员标记&##开始&##结束"，出错时为含“错误”的文字 */
	public static String GetUser_byID(String driverID, String userID) {
		// A null userID is sent as empty; an empty reply becomes a fixed network-error text, so
		// this never returns "".
		String rlt = DoFile.doUpdate(URL + "GetUser_byID?driverID=" + driverID + "&userID=" + (userID == null ? "" : userID));
		return rlt.equals("") ? "网络错误" : rlt;
	}

	public static String GetData_NewPlayFile(String maxClassId) {
		// The id is passed as given; "" on failure.
		return DoFile.doUpdate(URL + "GetData_NewPlayFile?classId=" + maxClassId);
	}

	public static String GetData_NewPlayFileList(String maxFileId) {
		return DoFile.doUpdate(URL + "GetData_NewPlayFileList?fileId=" + maxFileId);
	}
}
