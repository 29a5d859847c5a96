/*
 * Decides a favourite call's outcome by presence alone: a top-level "status" object turns the
 * default status code from 1 to 0, and its contents are ignored.
 */
package cn.com.miraTra.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏接口返回信息.
 *
 */
public class FavouriteResult {
    private ResultStatus resultStatus = new ResultStatus(1);

    public FavouriteResult(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    JSONObject statusObject = jsonObject
                            .optJSONObject("status");
                    if (statusObject != null) {
                        // Example: {"status":{}} gives code 0, while {"error":"x"}, null content
                        // or malformed content keep the default.
                        this.resultStatus.setCode(0);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }
}
