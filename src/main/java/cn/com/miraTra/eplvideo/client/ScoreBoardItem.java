/*
 * Maps one row of a league standings JSON array onto a flat, read-only holder of string fields
 * plus one integer status. An instance starts empty and is filled in place by parserItem.
 * parserItem returns that same instance, so a caller can write new
 * ScoreBoardItem().parserItem(obj) in one expression. The getters only read what that call stored.
 * Until a non-null object is parsed, every string getter returns null and getStatus returns 0.
 */
package cn.com.miraTra.eplvideo.client;

import org.json.JSONObject;

public class ScoreBoardItem 
{
	/**
	 * Overall standings values are kept as strings exactly as the JSON supplies them; no
	 * arithmetic or validation is done on them here.
	 */
	private String league_id = null;
	private String team_id = null;
	private String team_chinese = null;
	private String team_order = null;
	private String count = null;
	private String win = null;
	private String lose = null;
	private String draw = null;
	private String goal = null;
	private String losegoal = null;
	private String truegoal = null;
	private String score = null;
	private String time = null;
	private String group = null;
	
	/**
	 * Per-venue splits follow, each home field paired with an away field of the same name stem.
	 */
	private String change_score = null;
	/**
	 * The only numeric field; it stays 0 both before parsing and when the key is absent or not a
	 * number.
	 */
	private int status = 0;
	private String home_score = null;
	private String away_score = null;
	private String home_win = null;
	private String away_win = null;
	private String home_lose = null;
	private String away_lose = null;
	private String home_draw = null;
	private String away_draw = null;
	private String home_goal = null;
	private String away_goal = null;
	private String home_losegoal = null;
	private String away_losegoal = null;
	private String home_truegoal = null;
	private String away_truegoal = null;
	
	public ScoreBoardItem()
	{
		
	}

	/**
	 * Fills this object from jsonObj and returns this. When jsonObj is null it returns null and
	 * leaves every field untouched. optString without a fallback turns a missing key into an empty
	 * string, so after a successful parse no string getter returns null.
	 */
	public ScoreBoardItem parserItem(JSONObject jsonObj) 
	{
		ScoreBoardItem scoreboardItem = null;
		if(jsonObj != null)
		{
			scoreboardItem = this;
			league_id = jsonObj.optString("league_id");
			team_id = jsonObj.optString("team_id");
			team_chinese = jsonObj.optString("team_chinese");
			team_order = jsonObj.optString("team_order");
			count = jsonObj.optString("count");
			win = jsonObj.optString("win");
			lose = jsonObj.optString("lose");
			draw = jsonObj.optString("draw");
			goal = jsonObj.optString("goal");
			losegoal = jsonObj.optString("losegoal");
			truegoal = jsonObj.optString("truegoal");
			score = jsonObj.optString("score");
			time = jsonObj.optString("time");
			group = jsonObj.optString("group");
			change_score = jsonObj.optString("change_score");
			status = jsonObj.optInt("status");
			home_score = jsonObj.optString("home_score");
			away_score = jsonObj.optString("away_score");
			
			home_win = jsonObj.optString("home_win");
			away_win = jsonObj.optString("away_win");
			home_lose = jsonObj.optString("home_lose");
			away_lose = jsonObj.optString("away_lose");
			home_draw = jsonObj.optString("home_draw");
			away_draw = jsonObj.optString("away_draw");
			home_goal = jsonObj.optString("home_goal");
			away_goal = jsonObj.optString("away_goal");
			home_losegoal = jsonObj.optString("home_losegoal");
			away_losegoal = jsonObj.optString("away_losegoal");
			home_truegoal = jsonObj.optString("home_truegoal");
			away_truegoal = jsonObj.optString("away_truegoal");
		}
		// A null here makes ScoreBoardParser.setList skip the entry.
		return scoreboardItem;
	}

	public String getLeague_id()
	{
		return league_id;
	}

	public String getTeam_id()
	{
		return team_id;
	}

	public String getTeam_chinese()
	{
		return team_chinese;
	}

	public String getTeam_order()
	{
		return team_order;
	}

	public String getCount()
	{
		return count;
	}

	public String getWin()
	{
		return win;
	}

	public String getLose()
	{
		return lose;
	}

	public String getDraw()
	{
		return draw;
	}

	public String getGoal()
	{
		return goal;
	}

	public String getLosegoal()
	{
		return losegoal;
	}

	public String getTruegoal()
	{
		return truegoal;
	}

	public String getScore()
	{
		return score;
	}

	public String getTime()
	{
		return time;
	}

	public String getGroup()
	{
		return group;
	}

	public String getChange_score() {
		return change_score;
	}
	public int getStatus() {
		return status;
	}
	public String getHome_score() {
		return home_score;
	}
	public String getAway_score() {
		return away_score;
	}
	public String getHome_win() {
		return home_win;
	}
	public String getAway_win() {
		return away_win;
	}
	public String getHome_lose() {
		return home_lose;
	}
	public String getAway_lose() {
		return away_lose;
	}
	public String getHome_draw() {
		return home_draw;
	}
	public String getAway_draw() {
		return away_draw;
	}
	public String getHome_goal() {
		return home_goal;
	}
	public String getAway_goal() {
		return away_goal;
	}
	public String getHome_losegoal() {
		return home_losegoal;
	}
	public String getAway_losegoal() {
		return away_losegoal;
	}
	public String getHome_truegoal() {
		return home_truegoal;
	}
	public String getAway_truegoal() {
		return away_truegoal;
	}
	
}
