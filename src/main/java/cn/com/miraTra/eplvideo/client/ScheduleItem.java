/*
 * Holds one match record and fills it from a JSON object whose keys match the field names exactly,
 * mixed case included. parserItem writes every field. Apart from setId, the accessors are getters
 * only, so a parsed instance changes only through its id or another parserItem call. LiveItem
 * parses its shared fields through this method. ScheduleParser builds one instance per data
 * element and keeps the non-null results.
 */
package cn.com.miraTra.eplvideo.client;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field is a String or int, so all of them go into the serialized form.
 */
public class ScheduleItem implements Serializable {

	/**
	 * Fixed version tag for the serialized form. Changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = -7616883120743260811L;

	//比赛id
	private String id = null;
	//比赛类型ID
	private int type_id = 0;
	//赛季id
	private String season_id = null;
	//轮次
	private int matchday = 0;
	//场馆id
	private String venue_id = null;
	//主队id
	private String home_id = null;
	//主队总比分
	private int home_score = 0;
	//主队阵容ID
	private String home_lineup_type_id = null;
	//客队id
	private String away_id = null;
	//客队总比分
	private int away_score = 0;
	//客队阵容ID
	private String away_lineup_type_id = null;
	//关键赛事某阶段的第几轮
	private int round_number = 0;
	//胜出方(0:平局、1:主队、2:客队、3:取消)
	private int winner = 0;
	//比赛状态
	private int status = 0;
	//星期
	private int day = 0;
	//live_home_id
	private String live_home_id = null;
	//live_away_id
	private String live_away_id = null;
	//主队上半场得分
	private int score1_half = 0;
	//客队上半场得分
	private int score2_half = 0;
	//主队得分
	private int Score1 = 0;
	//客队得分
	private int Score2 = 0;
	//直播cast ID
	private String livecast_id = null;
	//比赛类型中文名
	private String type_name = null;
	//比赛阶段（格式参照比赛状态：HALF_1）
	private String period = null;
	//场馆
	private String venue = null;
	//城市
	private String city = null;
	//主队名
	private String home_name = null;
	//客队名
	private String away_name = null;
	//比赛日期(yyyy-MM-dd)
	private String date = null;
	//比赛时间(HH:mm)
	private String time = null;
	//是否有加时赛(Y/N)
	private String have_add = null;
	//是否有点球大战(Y/N)
	private String have_penalty = null;
	//赛事类型(有：group/round/single)
	private String match_type = null;
	//赛果类型(有：NORMAL/ADDED)
	private String result_type = null;
	//组名
	private String group_name = null;
	//赛事类型标识 (RS: 联赛)
	private String round_type = null;
	//裁判名字
	private String referee_first_name = null;
	//裁判姓氏
	private String referee_last_name = null;
	//更新时间
	private String modify_time = null;
	//日期(yyyyMMdd)
	private String date_s = null;
	//主队中文名
	private String home_name_cn = null;
	//客队中文名
	private String away_name_cn = null;

	//主队国旗
	private String Flag1 = null;
	//主队国旗小
	private String Flag1_small = null;
	//客队国旗
	private String Flag2 = null;
	//客队国旗小
	private String Flag2_small = null;
	//赛程标题
	private String Title = null;
	//主队名称
	private String Team1 = null;
	//客队名称
	private String Team2 = null;
	//观看人数
	private int PeopleNum = 0;
	//比赛场地
	private String MatchCity = null;
	//实时/录播状态
	private String Situation = null;
	//点播地址
	private String VideoUrl = null;
	//直播地址
	private String LiveUrl = null;
	//直播(VAS)地址
	private String VideoLiveUrl = null;
	//比赛时间
	private String MatchDate = null;


	/**
	 * Overwrites every field from jsonObj. A key absent from a later object resets its field to
	 * the opt default rather than keeping the earlier value. Returns this, which supports the new
	 * ScheduleItem().parserItem(obj) pattern, or null when jsonObj is null.
	 */
	public ScheduleItem parserItem(JSONObject jsonObj) {
		// A null object leaves every field at its declared default, null or 0, and goes straight
		// to the final null return.
		if (jsonObj != null) {

			// optString gives an empty string for an absent key and the text form of a non-string
			// value, so a numeric id 42 is stored as "42".
			this.id = jsonObj.optString("id");
			// optInt gives 0 for an absent or unreadable value and truncates a double, so 3.7
			// becomes 3. A missing score therefore looks the same as a real score of 0.
			this.type_id = jsonObj.optInt("type_id");
			this.season_id = jsonObj.optString("season_id");
			this.matchday = jsonObj.optInt("matchday");
			this.venue_id = jsonObj.optString("venue_id");
			this.home_id = jsonObj.optString("home_id");
			this.home_score = jsonObj.optInt("home_score");
			this.home_lineup_type_id = jsonObj.optString("home_lineup_type_id");
			this.away_id = jsonObj.optString("away_id");
			this.away_score = jsonObj.optInt("away_score");
			this.away_lineup_type_id = jsonObj.optString("away_lineup_type_id");
			this.round_number = jsonObj.optInt("round_number");
			this.winner = jsonObj.optInt("winner");
			this.status = jsonObj.optInt("status");
			this.day = jsonObj.optInt("day");
			this.live_home_id = jsonObj.optString("live_home_id");
			this.live_away_id = jsonObj.optString("live_away_id");
			this.score1_half = jsonObj.optInt("score1_half");
			this.score2_half = jsonObj.optInt("score2_half");
			// Score1 and Score2 use capitalized keys and are kept apart from home_score,
			// away_score and the half-time scores. Keys are case-sensitive, so a lower-case score1
			// would leave this field at 0.
			this.Score1 = jsonObj.optInt("Score1");
			this.Score2 = jsonObj.optInt("Score2");
			this.livecast_id = jsonObj.optString("livecast_id");
			this.type_name = jsonObj.optString("type_name");
			this.period = jsonObj.optString("period");
			this.venue = jsonObj.optString("venue");
			this.city = jsonObj.optString("city");
			this.home_name = jsonObj.optString("home_name");
			this.away_name = jsonObj.optString("away_name");
			this.date = jsonObj.optString("date");
			this.time = jsonObj.optString("time");
			this.have_add = jsonObj.optString("have_add");
			this.have_penalty = jsonObj.optString("have_penalty");
			this.match_type = jsonObj.optString("match_type");
			this.result_type = jsonObj.optString("result_type");
			this.group_name = jsonObj.optString("group_name");
			this.round_type = jsonObj.optString("round_type");
			this.referee_first_name = jsonObj.optString("referee_first_name");
			this.referee_last_name = jsonObj.optString("referee_last_name");
			this.modify_time = jsonObj.optString("modify_time");
			this.date_s = jsonObj.optString("date_s");
			this.home_name_cn = jsonObj.optString("home_name_cn");
			this.away_name_cn = jsonObj.optString("away_name_cn");

			// This group's keys are capitalized to match the capitalized fields. A rename on
			// either side must keep the key string and the field in step.
			this.Flag1 = jsonObj.optString("Flag1");
			this.Flag1_small = jsonObj.optString("Flag1_small");
			this.Flag2 = jsonObj.optString("Flag2");
			this.Flag2_small = jsonObj.optString("Flag2_small");
			this.Title = jsonObj.optString("Title");
			this.Team1 = jsonObj.optString("Team1");
			this.Team2 = jsonObj.optString("Team2");
			// PeopleNum is the only int in this group. Every other capitalized key is read as a
			// string.
			this.PeopleNum = jsonObj.optInt("PeopleNum");
			this.MatchCity = jsonObj.optString("MatchCity");
			this.Situation = jsonObj.optString("Situation");
			this.VideoUrl = jsonObj.optString("VideoUrl");
			this.LiveUrl = jsonObj.optString("LiveUrl");
			this.VideoLiveUrl = jsonObj.optString("VideoLiveUrl");
			this.MatchDate = jsonObj.optString("MatchDate");
			
			if (this.id != null)
				return this;
			else
				return null;
		}
		// Reached only when jsonObj is null.
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType_id() {
		return type_id;
	}

	public String getSeason_id() {
		return season_id;
	}

	public int getMatchday() {
		return matchday;
	}

	public String getVenue_id() {
		return venue_id;
	}

	public String getHome_id() {
		return home_id;
	}

	public int getHome_score() {
		return home_score;
	}

	public String getHome_lineup_type_id() {
		return home_lineup_type_id;
	}

	public String getAway_id() {
		return away_id;
	}

	public int getAway_score() {
		return away_score;
	}

	public String getAway_lineup_type_id() {
		return away_lineup_type_id;
	}

	public int getRound_number() {
		return round_number;
	}

	public int getWinner() {
		return winner;
	}

	public int getStatus() {
		return status;
	}

	public int getDay() {
		return day;
	}

	public String getLive_home_id() {
		return live_home_id;
	}

	public String getLive_away_id() {
		return live_away_id;
	}

	public int getScore1_half() {
		return score1_half;
	}

	public int getScore2_half() {
		return score2_half;
	}

	public int getScore1() {
		return Score1;
	}

	public int getScore2() {
		return Score2;
	}

	public String getLivecast_id() {
		return livecast_id;
	}

	public String getType_name() {
		return type_name;
	}

	public String getPeriod() {
		return period;
	}

	public String getVenue() {
		return venue;
	}

	public String getCity() {
		return city;
	}

	public String getHome_name() {
		return home_name;
	}

	public String getAway_name() {
		return away_name;
	}

	/**
	 * Returned as sent, without parsing or validation. getDate_s carries the compact yyyyMMdd form
	 * separately.
	 */
	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getHave_add() {
		return have_add;
	}

	public String getHave_penalty() {
		return have_penalty;
	}

	public String getMatch_type() {
		return match_type;
	}

	public String getResult_type() {
		return result_type;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getRound_type() {
		return round_type;
	}

	public String getReferee_first_name() {
		return referee_first_name;
	}

	public String getReferee_last_name() {
		return referee_last_name;
	}

	public String getModify_time() {
		return modify_time;
	}

	public String getDate_s() {
		return date_s;
	}

	public String getHome_name_cn() {
		return home_name_cn;
	}

	public String getAway_name_cn() {
		return away_name_cn;
	}

	public String getFlag1() {
		return Flag1;
	}

	public String getFlag1_small() {
		return Flag1_small;
	}

	public String getFlag2() {
		return Flag2;
	}

	public String getFlag2_small() {
		return Flag2_small;
	}

	public String getTitle() {
		return Title;
	}

	public String getTeam1() {
		return Team1;
	}

	public String getTeam2() {
		return Team2;
	}

	/**
	 * Returns 0 when the response omits PeopleNum.
	 */
	public int getPeopleNum() {
		return PeopleNum;
	}

	public String getMatchCity() {
		return MatchCity;
	}

	public String getSituation() {
		return Situation;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public String getLiveUrl() {
		return LiveUrl;
	}

	public String getVideoLiveUrl() {
		return VideoLiveUrl;
	}

	/**
	 * Free text from the MatchDate key, independent of date and time. This class never converts
	 * between them.
	 */
	public String getMatchDate() {
		return MatchDate;
	}

}
