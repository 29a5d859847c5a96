/*
 * Public static constants shared across the client package: string key names and the integer
 * match-status codes 1 to 3.
 */
package cn.com.miraTra.eplvideo.client;

public class Constants {

	public static final String Rnd = "Rnd";
	public static final String VideoURL = "VideoURL";

	public static final String LiveID = "LiveID";
	public static final String LiveItem = "LiveItem";

	public static final int MatchStatus_NotStart = 1;
	public static final int MatchStatus_Gaming = 2;
	public static final int MatchStatus_Completed = 3;


}
