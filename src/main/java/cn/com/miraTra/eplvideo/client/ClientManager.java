/*
 * Client-side gateway to the league's web services, reached through a lazily created singleton
 * that holds one pooled HttpClient. The fetch methods build a name/value parameter list, turn it
 * into a URL, issue a GET through SinaHttpUtils.httpGetWithZip and wrap the outcome in a parser
 * object. On a Success status the parser is built from the response JSON; otherwise an empty
 * parser carries the status code, and failed argument checks set ParamsError without a network
 * call, so callers inspect codes rather than catch exceptions. Comment submission posts a form
 * carrying a login token, comment listing returns the raw response, and two helpers turn a comment
 * JSON body into a ResultStatus or a Comment. It also inflates header rows for the schedule and
 * score-board lists and launches video playback.
 */
package cn.com.miraTra.eplvideo.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.http.SinaHttpResponse;
import cn.com.miraTra.http.SinaHttpUtils;
import cn.com.miraTra.news.comment.Comment;
import cn.com.miraTra.utils.SinaUtils;
import cn.com.miraTra.weibo.ResultStatus;
import cn.com.miraTra.weibo.Weibo2Manager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {
    
    /**
     * volatile so that a thread passing getInstance's unsynchronised first check with a non-null
     * value also sees the fully constructed object; without it double-checked locking could hand
     * out a partly built instance.
     */
    private static volatile ClientManager clientManager = null;
    /**
     * Built on the first getHttpClient call and reused for every later request; the shown code
     * reads and writes it only inside that synchronized getter.
     */
    private HttpClient httpClient=null;
    /**
     * Sent as the app_key parameter by most GET requests; getLivePush, submitComment and
     * getCommentsOfNews do not send it.
     */
    private String app_key="YOUR_APP_KEY";
    
    private final String URL_List="http://platform.example/premierleague/list";
    private final String URL_VideoDetail="http://platform.example/premierleague/getvideo";
    private final String URL_VideoHighLights="http://platform.example/premierleague/videolist";
    private final String URL_Schedule="http://platform.example/footv1/schedule";
    private final String URL_ScoreBoard="http://platform.example/footv1/rank_data_output";
    /**
     * Same endpoint as URL_LiveDetail; getLiveList sends only app_key and format, while
     * getLiveDetail adds id and rnd to tell the requests apart.
     */
    private final String URL_LiveList="http://platform.example/premierleague/live";
    private final String URL_LiveDetail="http://platform.example/premierleague/live";
    /**
     * Ends in ? because getLivePush appends getParamsString output to it directly instead of going
     * through getURL.
     */
    private final String URL_livePush="http://news.example/api/client/topnews.php?";
    private final String URL_league="http://platform.example/premierleague/special?";
    /**
     * Public; playVideo appends the video id directly after the trailing vid= to form the play
     * link.
     */
    public static final String URL_Video="http://video.example/v_play_ipad.php?vid=";
    
    private final String Host_NewsComments="comment.example";
    /**
     * Ends in ? for the same reason as URL_livePush: getCommentsOfNews joins getParamsString
     * output straight onto it.
     */
    private final String URL_NewsComments="http://comment.example/page/info?";
    /**
     * HTTPS endpoint; submitComment passes its parameters, including the access token, to
     * httpPostWithZip for this URL rather than appending them to it.
     */
    private final String URL_SubmitComment="https://comment.example/cmnt/submit_client?";
    
    /**
     * Private so instances come only from getInstance.
     */
    private ClientManager() {
    	
    }
    
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ClientManager getInstance(){
        if(clientManager==null){
            synchronized (ClientManager.class) {
                if(clientManager==null){
                    clientManager=new ClientManager();
                }
            }
        }
        return clientManager;
    }
    
    /**
     * synchronized so concurrent first callers cannot each build a client; the pool settings below
     * stay in force because this class never resets httpClient.
     */
    public synchronized HttpClient getHttpClient(){
        if(httpClient==null){
            HttpParams httpParams = new BasicHttpParams();
            // At most 10 pooled connections in total; a request that finds the pool exhausted
            // waits up to 5000 ms for a free connection before the manager gives up on it.
            ConnManagerParams.setMaxTotalConnections(httpParams, 10);
            ConnManagerParams.setTimeout(httpParams, 5000);
            
            // Plain sockets serve http on port 80 and the default SSL socket factory serves https
            // on port 443, which the comment-submission URL needs.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // The thread-safe pooling manager lets the single shared client serve requests from
            // several threads at once.
            ClientConnectionManager cm =new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            
            httpClient=new DefaultHttpClient(cm, httpParams);
        }
        return httpClient;
    }
    
    /**
     * Builds the fixed header row shown above the schedule or score-board list: it inflates the
     * same item layout as a data row, shows its top and column-bottom divider lines, dims the cell
     * backgrounds and fills in Chinese column titles. Any other DBIndex value returns null, so
     * callers must cope with no header.
     */
    public View getListTopColumn(LayoutInflater mInflater,DBIndex index){
        View v=null;
        if(index==DBIndex.match_schedule){
            List<View> listViews=new ArrayList<View>();
            // Inflated with a null parent, so the layout_ attributes of the XML root are not
            // applied until the caller places the view in a container.
            v=mInflater.inflate(R.layout.schedule_item, null);         
            TextView tv_Date=(TextView)v.findViewById(R.id.ScheduleItem_Date);
            TextView tv_Time=(TextView)v.findViewById(R.id.ScheduleItem_Time);
            TextView tv_VS=(TextView)v.findViewById(R.id.ScheduleItem_VS);
            TextView tv_Video=(TextView)v.findViewById(R.id.ScheduleItem_Video);
            
            View v_VideoParent=v.findViewById(R.id.ScheduleItem_Video_Parent);
            View v_TopLine=v.findViewById(R.id.ScheduleItem_TopLine);
            View v_ColumnBottomLine=v.findViewById(R.id.ScheduleItem_ColumnBottomLine);
            
            // Both divider lines are switched on so the header row is framed above and below.
            v_TopLine.setVisibility(View.VISIBLE);
            v_ColumnBottomLine.setVisibility(View.VISIBLE);
            
            listViews.add(tv_Date);
            listViews.add(tv_Time);
            listViews.add(tv_VS);
            listViews.add(v_VideoParent);
            // 166 out of 255 leaves the cell backgrounds about 65% opaque; the video cell is
            // dimmed through its parent view rather than through tv_Video itself.
            setAlpha(listViews, 166);
            
            // Header titles: date, time, matchup and video.
            tv_Date.setText("日期");
            tv_Time.setText("时间");
            tv_VS.setText("对阵");
            tv_Video.setText("视频");
            // Resource id 0 clears tv_Video's background, leaving only the title text in that
            // header cell.
            tv_Video.setBackgroundResource(0);
        } else if(index==DBIndex.match_score){
            List<View> listViews=new ArrayList<View>();
            v=mInflater.inflate(R.layout.scoreboard_item, null);
            TextView tv_Rank = (TextView)v.findViewById(R.id.ScoreBoardItem_Ranking);
            TextView tv_Team = (TextView)v.findViewById(R.id.ScoreBoardItem_Team);
            TextView tv_Score = (TextView)v.findViewById(R.id.ScoreBoardItem_Score);
            TextView tv_Count = (TextView)v.findViewById(R.id.ScoreBoardItem_Count);
            TextView tv_Win = (TextView)v.findViewById(R.id.ScoreBoardItem_Win);
            TextView tv_Draw = (TextView)v.findViewById(R.id.ScoreBoardItem_Draw);
            TextView tv_Lose = (TextView)v.findViewById(R.id.ScoreBoardItem_Lose);
            TextView tv_TrueGoal = (TextView)v.findViewById(R.id.ScoreBoardItem_TrueGoal);
            
            View v_TopLine=v.findViewById(R.id.ScoreBoardItem_TopLine);
            View v_ColumnBottomLine=v.findViewById(R.id.ScoreBoardItem_ColumnBottomLine);
            
            v_TopLine.setVisibility(View.VISIBLE);
            v_ColumnBottomLine.setVisibility(View.VISIBLE);
            
            listViews.add(tv_Rank);
            listViews.add(tv_Team);
            listViews.add(tv_Score);
            listViews.add(tv_Count);
            listViews.add(tv_Win);
            listViews.add(tv_Draw);
            listViews.add(tv_Lose);
            listViews.add(tv_TrueGoal);
            
            // The same 166/255 dimming applies to all eight score-board cells.
            setAlpha(listViews, 166);
            
            // Titles: rank, team, points, matches played, won, drawn, lost and goal difference.
            tv_Rank.setText("名次");
            tv_Team.setText("球队");
            tv_Score.setText("积分");
            tv_Count.setText("场次");
            tv_Win.setText("胜");
            tv_Draw.setText("平");
            tv_Lose.setText("负");
            tv_TrueGoal.setText("净胜球");
        }        
        return v;
    }
    
    /**
     * Sets the alpha of each view's background drawable; a null or empty list does nothing. Every
     * view passed in must have a background, because the result of getBackground() is dereferenced
     * without a check.
     */
    private void setAlpha(List<View> views,int alpha){
        if(views!=null && !views.isEmpty()){
            for(View v:views){
                v.getBackground().setAlpha(alpha);
            }
        }
    }
    
    /**
     * 获得联赛直播
     */
    public LeagueParser getLeagueList(int type_id,String item1,String type_name){
    	// Starts as an empty parser so that a failed request still returns an object, carrying
    	// just the status code.
    	LeagueParser leagueParser=new LeagueParser();
        SinaHttpResponse httpRes=new SinaHttpResponse();
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_key", app_key));
        
        // type is sent only for positive ids; zero or a negative id leaves the parameter out.
        if(type_id>0)
        params.add(new BasicNameValuePair("type", String.valueOf(type_id)));
        
        // item1 must not be null. The value "0" is sent unchanged; any other value is prefixed
        // with the type name, e.g. type_name "cup" and item1 "5" give item1=cup_5.
        if(item1.equals("0"))
        params.add(new BasicNameValuePair("item1", item1));
        else
        params.add(new BasicNameValuePair("item1", type_name+"_"+item1));
        
        String url_Get=SinaHttpUtils.getURL(URL_league, params);
        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
        // Only a Success status builds the parser from the body JSON; any other status is copied
        // into the empty parser so callers can tell the failure apart.
        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
            leagueParser=new LeagueParser(httpRes.getJson());
        } else {
            leagueParser.setCode(httpRes.getStatusCode());
        }
        return leagueParser;
    }
    
    /**
     * Core video-list query behind the two public overloads, both of which pass len 20. team is
     * sent when zero or more, VideoOrder.date and null both leave order out, otherwise its
     * toString() value is sent, and page goes out only when positive.
     */
    private VideoParser getPlayList(int team,VideoOrder order,int page,int len){
        VideoParser playParser=new VideoParser();
        SinaHttpResponse httpRes=new SinaHttpResponse();
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_key", app_key));
        
        if(team>=0)
            params.add(new BasicNameValuePair("team", String.valueOf(team)));
        
        if(order!=null && order!=VideoOrder.date) params.add(new BasicNameValuePair("order", order.toString()));
        
        if(page>0) params.add(new BasicNameValuePair("page",String.valueOf(page)));
        
        // len is sent only for 1 to 49; zero, negatives and 50 or more omit it, so len 60 sends no
        // len parameter at all.
        if(len>0 && len<50) params.add(new BasicNameValuePair("len", String.valueOf(len)));
        
        String url_Get=SinaHttpUtils.getURL(URL_List, params);
        
        SinaUtils.log(getClass(), "getPlayList.url="+url_Get);
        
        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
        
        SinaUtils.log(getClass(), "getPlayList.statusCode="+httpRes.getStatusCode());
        
        SinaUtils.log(getClass(), "getPlayList.json="+httpRes.getJson());
        
        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
            playParser=new VideoParser(httpRes.getJson());
        } else {
            playParser.setCode(httpRes.getStatusCode());
        }
        return playParser;
    }
    
    /**
     * Passes team 0, which the team check accepts, so this request still carries team=0.
     */
    public VideoParser getPlayList(VideoOrder order,int page){
        return getPlayList(0, order, page,20);
    }
    
    public VideoParser getPlayList(int team,VideoOrder order,int page){
        return getPlayList(team, order, page,20);
    }
    
    
    /**
     * A null or blank url returns ParamsError without a request; otherwise the url travels as a
     * query parameter next to app_key.
     */
    public VideoParser getVideoHighLights(String url){
        VideoParser parser=new VideoParser();
        if(url==null || url.trim().equals("")){
            parser.setCode(SinaHttpResponse.ParamsError);
        } else {
	        SinaHttpResponse httpRes=new SinaHttpResponse();
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("app_key", app_key));
	        params.add(new BasicNameValuePair("url", url));
	        
	        String url_Get=SinaHttpUtils.getURL(URL_VideoHighLights, params);
	        SinaUtils.log(getClass(), "getVideoHighLights.url="+url_Get);
	        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
	        SinaUtils.log(getClass(), "getVideoHighLights.statusCode="+httpRes.getStatusCode());
	        SinaUtils.log(getClass(), "getVideoHighLights.json="+httpRes.getJson());
	        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
	            parser=new VideoParser(httpRes.getJson());
	        } else {
	            parser.setCode(httpRes.getStatusCode());
	        }
        }
        return parser;
    }
    
    /**
     * Same flow as getVideoHighLights but against the detail endpoint, producing a
     * VideoDetailParser.
     */
    public VideoDetailParser getVideoDetail(String url){
        VideoDetailParser parser=new VideoDetailParser();
        if(url==null || url.trim().equals("")){
            parser.setCode(SinaHttpResponse.ParamsError);
        } else {
	        SinaHttpResponse httpRes=new SinaHttpResponse();
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("app_key", app_key));
	        params.add(new BasicNameValuePair("url", url));
	        
	        String url_Get=SinaHttpUtils.getURL(URL_VideoDetail, params);
	        SinaUtils.log(getClass(), "getVideoDetail.url="+url_Get);
	        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
	        SinaUtils.log(getClass(), "getVideoDetail.statusCode="+httpRes.getStatusCode());
	        SinaUtils.log(getClass(), "getVideoDetail.json="+httpRes.getJson());
	        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
	            parser=new VideoDetailParser(httpRes.getJson());
	        } else {
	            parser.setCode(httpRes.getStatusCode());
	        }
        }
        return parser;
    }
    
    
    /**
     * A negative phase returns ParamsError without any request. The round number is sent as rnd
     * only when it is positive.
     */
    private ScheduleParser getScheduleList(Context context,int matchPhaseId,int rnd){
        ScheduleParser schedulePaser=new ScheduleParser();
        if(matchPhaseId<0){
            schedulePaser.setCode(SinaHttpResponse.ParamsError);
        } else {
	        SinaHttpResponse httpRes=new SinaHttpResponse();
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("app_key", app_key));
	        // The phase id goes out as l_type, and format=json is added whether or not a round is
	        // given.
	        params.add(new BasicNameValuePair("l_type", String.valueOf(matchPhaseId)));
	        
	        if(rnd>0) params.add(new BasicNameValuePair("rnd", String.valueOf(rnd)));
	        
	        params.add(new BasicNameValuePair("format", "json"));
	        String url_Get=SinaHttpUtils.getURL(URL_Schedule, params);
	        SinaUtils.log(getClass(), "getScheduleList.url="+url_Get);
	        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
	        SinaUtils.log(getClass(), "getScheduleList.statusCode="+httpRes.getStatusCode());
	        SinaUtils.log(getClass(), "getScheduleList.json="+httpRes.getJson());
	        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
	            schedulePaser=new ScheduleParser(httpRes.getJson());
	        } else {
	            schedulePaser.setCode(httpRes.getStatusCode());
	        }
        }
        return schedulePaser;
    }
    
    /**
     * 获取赛程
     */
    public ScheduleParser getScheduleList(Context context,int rnd){
        // Fixes the phase id at 8, so only the round varies; rnd of 0 or less omits the round
        // parameter.
        return getScheduleList(context, 8, rnd);
    }
    
    /**
     * league_type_id must be at least 1 and type must be 0, 1 or 2; failing either check returns
     * ParamsError with no request. A null output_type falls back to Format.jsonp.
     */
    private ScoreBoardParser getScoreBoard(int league_type_id,int type,Format output_type){
        ScoreBoardParser parser=new ScoreBoardParser();
        if(league_type_id<1){
            parser.setCode(SinaHttpResponse.ParamsError);
        } else if(type<0 || type>2){
            parser.setCode(SinaHttpResponse.ParamsError);
        }else {
            if(output_type==null) output_type=Format.jsonp;
	        SinaHttpResponse httpRes=new SinaHttpResponse();
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("app_key", app_key));
	        params.add(new BasicNameValuePair("league_type_id", String.valueOf(league_type_id)));
	        params.add(new BasicNameValuePair("type", String.valueOf(type)));
	        params.add(new BasicNameValuePair("output_type", output_type.toString()));
	        // standard=1 accompanies only jsonp output; other formats send just output_type.
	        if(output_type==Format.jsonp) params.add(new BasicNameValuePair("standard", "1"));
	        String url_Get=SinaHttpUtils.getURL(URL_ScoreBoard, params);
	        SinaUtils.log(getClass(), "getScoreBoard.url="+url_Get);
	        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
	        SinaUtils.log(getClass(), "getScoreBoard.statusCode="+httpRes.getStatusCode());
	        SinaUtils.log(getClass(), "getScoreBoard.json="+httpRes.getJson());
	        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
	            parser=new ScoreBoardParser(httpRes.getJson());
	        } else {
	            parser.setCode(httpRes.getStatusCode());
	        }
        }
        return parser;
    }
    
    /**
     * 获取积分版
     */
    public ScoreBoardParser getScoreBoard(){
        // The fixed arguments 4, 0 and jsonp pass both range checks, so this overload always
        // issues a request and always adds standard=1.
        return getScoreBoard(4, 0, Format.jsonp);
    }
    
    /**
     * 获取今日比赛
     */
    public LiveParser getLiveList(){
        // Sends only app_key and format=json to the endpoint shared with getLiveDetail.
        LiveParser parser=new LiveParser();
        SinaHttpResponse httpRes=new SinaHttpResponse();
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("app_key", app_key));
        params.add(new BasicNameValuePair("format", "json"));
        String url_Get=SinaHttpUtils.getURL(URL_LiveList, params);
        SinaUtils.log(getClass(), "getLiveList.url="+url_Get);
        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
        SinaUtils.log(getClass(), "getLiveList.statusCode="+httpRes.getStatusCode());
        SinaUtils.log(getClass(), "getLiveList.json="+httpRes.getJson());
        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
            parser=new LiveParser(httpRes.getJson());
        } else {
            parser.setCode(httpRes.getStatusCode());
        }
        return parser;
    }
    
    /**
     * 获取比赛详情
     */
    public LiveParser getLiveDetail(String id,int number){
        LiveParser parser=new LiveParser();
        // A null or blank id returns ParamsError before any request.
        if(id==null || id.trim().equals("")){
            parser.setCode(SinaHttpResponse.ParamsError);
        } else {
	        SinaHttpResponse httpRes=new SinaHttpResponse();
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("format", "json"));
	        params.add(new BasicNameValuePair("app_key", app_key));
	        params.add(new BasicNameValuePair("id", id));
	        // Negative numbers are clamped, e.g. -2 becomes rnd=0; unlike getScheduleList, rnd is
	        // sent even when it is zero.
	        number=number<0?0:number;
	        params.add(new BasicNameValuePair("rnd", String.valueOf(number)));
	        String url_Get=SinaHttpUtils.getURL(URL_LiveDetail, params);
	        SinaUtils.log(getClass(), "getLiveDetail.url="+url_Get);
	        httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get);
	        SinaUtils.log(getClass(), "getLiveDetail.statusCode="+httpRes.getStatusCode());
	        SinaUtils.log(getClass(), "getLiveDetail.json="+httpRes.getJson());
	        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
	            parser=new LiveParser(httpRes.getJson());
	        } else {
	            parser.setCode(httpRes.getStatusCode());
	        }
        }
        return parser;
    }
    
    /**
     * 获得新闻推送
     * @param format 默认为json
     */
    public LivepushParser getLivePush(Format format){
        // Unlike the other fetches this sends no app_key, only format (defaulting to json) and the
        // fixed type=3.
        LivepushParser parser=new LivepushParser();
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        if (format==null) format=Format.json;
        params.add(new BasicNameValuePair("format", format.toString()));
        params.add(new BasicNameValuePair("type", "3"));
        String url=URL_livePush + SinaHttpUtils.getParamsString(params);
        SinaUtils.log(getClass(), "getLivePush-url="+url);
        SinaHttpResponse httpRes=SinaHttpUtils.httpGetWithZip(getHttpClient(), url);
        SinaUtils.log(getClass(), "getLivePush.statusCode="+httpRes.getStatusCode());
        SinaUtils.log(getClass(), "getLivePush.json="+httpRes.getJson());
        if(httpRes.getStatusCode()==SinaHttpResponse.Success){
            parser=new LivepushParser(httpRes.getJson());
        } else {
            parser.setCode(httpRes.getStatusCode());
        }
        return parser;
    }
    
    /**
     * 播放视频
     * @param vid
     */
    public void playVideo(Context context,String vid){
        // A null or blank vid does nothing; otherwise the id is appended to URL_Video, e.g. vid
        // abc123 yields a link ending vid=abc123, which is handed to the player.
        if(vid!=null && !vid.trim().equals("")){
            String videoUrl=URL_Video+vid;
            SinaUtils.log(getClass(), "Video_Url: "+videoUrl);
            SinaUtils.openVideoPlayer(context, videoUrl);
        }
    }
    
    /**
     * Null arguments other than channel, newsid and content fall back to defaults. The token is
     * resolved first, so a caller without one gets NoLoginSina even when channel or newsid is also
     * missing; those two are checked next and yield ParamsError. Each early return happens before
     * any network call.
     */
    private SinaHttpResponse submitComment(Format format,String channel,String newsid,String parent,String ie,String oe,String content,String usertype,String source,String access_token){
    	SinaHttpResponse sinaResponse=new SinaHttpResponse();
    	List<NameValuePair> params=new ArrayList<NameValuePair>();
        // A missing token is taken from the Weibo2Manager singleton; if that also yields null the
        // user is treated as not logged in.
        if(access_token==null){
	        access_token=Weibo2Manager.getInstance().getEncodeToken();
	        if(access_token==null){
	        	sinaResponse.setStatusCode(SinaHttpResponse.NoLoginSina);
	        	return sinaResponse;
	        }
        }
		// source defaults to Weibo2Manager's appkey, and isauth=1 is always sent alongside the
		// token.
		if(source==null) source=Weibo2Manager.getInstance().appkey;
		
        params.add(new BasicNameValuePair("source",source));
        params.add(new BasicNameValuePair("isauth","1"));
        params.add(new BasicNameValuePair("access_token",access_token));
        
        if (format==null) format=Format.json;
        params.add(new BasicNameValuePair("format",format.toString()));
        
        if(channel==null){
    		sinaResponse.setStatusCode(SinaHttpResponse.ParamsError);
        	return sinaResponse;
        }else
        	params.add(new BasicNameValuePair("channel", channel));

        if(newsid==null){
    		sinaResponse.setStatusCode(SinaHttpResponse.ParamsError);
        	return sinaResponse;
        }else
        	params.add(new BasicNameValuePair("newsid", newsid));
        
        // parent is optional and left out when null; ie and oe default to utf-8 and usertype to
        // wap.
        if(parent!=null) params.add(new BasicNameValuePair("parent", parent));
        
        if(ie==null) ie="utf-8";
        if(oe==null) oe="utf-8";
        
        if(usertype==null) usertype="wap";
        params.add(new BasicNameValuePair("oe",oe));
        params.add(new BasicNameValuePair("ie",ie));
        params.add(new BasicNameValuePair("content",content));
        params.add(new BasicNameValuePair("usertype",usertype));
        
        // the parameters carry the access token, so only the endpoint is logged
        SinaUtils.log(getClass(), "submitComment.url="+URL_SubmitComment);
        // The response is returned unparsed whatever its status; getCommentResultStatusFronJson
        // can read a status from a body shaped as its Javadoc describes.
        sinaResponse=SinaHttpUtils.httpPostWithZip(getHttpClient(), URL_SubmitComment, params);
        SinaUtils.log(getClass(), "submitComment.statusCode="+sinaResponse.getStatusCode());
        SinaUtils.log(getClass(), "submitComment.json="+sinaResponse.getJson());
        
        sinaResponse.getStatusCode();
        return sinaResponse;
    }
    
    
    /**
     * Posts with every default: json format, no parent, utf-8 encodings, usertype wap, and the
     * token and appkey from Weibo2Manager.
     */
    public SinaHttpResponse submitComment(String channel,String newsid,String content){
    	return submitComment(null,channel,newsid,null,null,null,content,null,null,null);
    }
    /**
     * <p>
     * 该函数需要传入一个JSON对象, 该JSON对象只需去头尾<code>response</code>标签.<br />
     * 比如如下json结果:<p>
     * {
     * 	 'response': {
     * 		 'result': {
     * 			 'date': 'Sat',
     * 			 'status: {
     * 				 'msg': '',
     * 				 'code': 1
     * 			 }
     * 		 }
     * 	 }
     * }
     *  
     * <p>
     * 要解析它,直接传入json:<br />
     * <pre>
     * <code>
     * {'result': {'date': 'Sat','status: {'msg': '','code': 1}}</code>}
     * </pre>
     *
     */
    public ResultStatus getCommentResultStatusFronJson(String json){
    	// Null or empty input returns null without parsing. result and status are looked up with
    	// optJSONObject, so a missing level returns null instead of throwing, and malformed JSON
    	// has its exception printed and also returns null.
    	if(json!=null && !json.equals("")){
        	try {
				JSONObject jSONObj_Result=new JSONObject(json);
				
				jSONObj_Result=jSONObj_Result.optJSONObject("result");
				
				if(jSONObj_Result!=null){
					JSONObject jSONObj_Status=jSONObj_Result.optJSONObject("status");
					
					if(jSONObj_Status!=null) return new ResultStatus(jSONObj_Status);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    /**
     * <p>获取新闻下的评论
     * 
     * @param format 默认为json
     * @param channel 频道编号
     * @param newsid 新闻编号
     * @param group 评论方式, 只接受0或1, 其他值按0处理
     * @param page 评论页
     * 
     */
    public SinaHttpResponse getCommentsOfNews(Format format,String channel,String newsid,int group,int page){
    	SinaHttpResponse sinaResponse=new SinaHttpResponse();
    	List<NameValuePair> params=new ArrayList<NameValuePair>();
    	if (format==null) format=Format.json;
        params.add(new BasicNameValuePair("format",format.toString()));
        
        // channel and newsid are checked in that order, each returning ParamsError without a
        // request.
        if(channel==null){
    		sinaResponse.setStatusCode(SinaHttpResponse.ParamsError);
        	return sinaResponse;
        } else {
        	params.add(new BasicNameValuePair("channel",channel));
        }
        
        if(newsid==null){
    		sinaResponse.setStatusCode(SinaHttpResponse.ParamsError);
        	return sinaResponse;
        } else {
        	params.add(new BasicNameValuePair("newsid",newsid));
        }
        
        group=(group==0 || group==1)?group:0;
        params.add(new BasicNameValuePair("group", String.valueOf(group)));
        
        // page is sent unchecked, so zero or negative values reach the server as given.
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        
        params.add(new BasicNameValuePair("oe", "utf-8"));
        
        // Joined directly onto URL_NewsComments, which already ends in ?; no app_key is sent.
        String url_Get=URL_NewsComments + SinaHttpUtils.getParamsString(params);
        
        SinaUtils.log(getClass(), "getCommentsOfNews.url="+url_Get);
        
        // Uses the three-argument httpGetWithZip with null as its last argument, and the response
        // goes back to the caller unparsed.
        sinaResponse=SinaHttpUtils.httpGetWithZip(getHttpClient(), url_Get, null);
        
        SinaUtils.log(getClass(), "getCommentsOfNews.statusCode="+sinaResponse.getStatusCode());
        
        SinaUtils.log(getClass(), "getCommentsOfNews.json="+sinaResponse.getJson());
        
        sinaResponse.getStatusCode();
        
        return sinaResponse;
    }
    
    /**
     * 从json的<code>result</code>对象解析评论
     * 
     * @param json
     * @return 无法解析时返回null
     */
    public Comment getCommentFronJson(String json){
    	// Returns null for null or empty input, for a body without a result object, or for
    	// malformed JSON, whose exception is printed; otherwise the whole result object is handed
    	// to the Comment constructor.
    	if(json!=null && !json.equals("")){
    		JSONObject jSONObj_Result;
			try {
				jSONObj_Result = new JSONObject(json);
				
				jSONObj_Result=jSONObj_Result.optJSONObject("result");
				
				if(jSONObj_Result!=null) return new Comment(jSONObj_Result);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
}
