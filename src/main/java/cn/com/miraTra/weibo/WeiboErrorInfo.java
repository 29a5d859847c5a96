/*
 * Holds an error reply's request, numeric code and message, all read from top-level JSON keys. The
 * named constants are specific error codes to compare against getError_code.
 */
package cn.com.miraTra.weibo;

import cn.com.miraTra.http.SinaHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当发生错误时，返回的错误消息.
 *
 *
 */
public class WeiboErrorInfo {
    // 用户不存在.
    public static final int User_Not_Exists = 20003;

    // 微博内容重复.
    public static final int Repeat_Content = 20019;

    // 已经关注了此人.
    public static final int Already_Followed = 20506;

    // 微博已经被收藏过.
    public static final int Already_Favorite = 20704;

    // 用户名和密码不匹配.
    public static final int UserID_Password_Error = 21325;

    // 访问令牌已过期.
    public static final int Token_Overdue = 21327;


    private String request = null; // 请求URI
    private int error_code = -1; // 错误码
    private String error = null; // 错误信息.

    /**
     * Never set by the constructor; only setError_CN fills it.
     */
    private String error_CN = null; // 中文解释.

    /**
     * Stores values as read, without the decodeURL step that the setters apply. Once content
     * parses, a missing "error_code" becomes 0 through optInt and missing strings become "". So -1
     * and null remain only for null or malformed content.
     */
    public WeiboErrorInfo(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    this.error = jsonObject.optString("error");
                    this.error_code = jsonObject.optInt("error_code");
                    this.request = jsonObject.optString("request");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        // Each string setter passes its value through SinaHttpUtils.decodeURL before storing it.
        this.request = SinaHttpUtils.decodeURL(request);
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = SinaHttpUtils.decodeURL(error);
    }

    public String getError_CN() {
        return error_CN;
    }

    public void setError_CN(String error_CN) {
        this.error_CN = SinaHttpUtils.decodeURL(error_CN);
    }

}
