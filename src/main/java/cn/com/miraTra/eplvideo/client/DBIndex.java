package cn.com.miraTra.eplvideo.client;

/**
 * Renaming a constant changes its name(), which is the string it yields.
 */
public enum DBIndex {

	play_date,//点播列表根据日期获取
	play_hot,//点播列表根据热度获取
	live_list,//直播列表 获取
	match_schedule,//查询赛程 获取
	match_score;

}
