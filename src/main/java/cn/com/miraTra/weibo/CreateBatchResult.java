package cn.com.miraTra.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBatchResult {
    /**
     * Code 1 remains when content is null, is invalid JSON, or lacks a "result" object.
     */
    private ResultStatus status = new ResultStatus(1);
    private OnlyResult dataResult = null;
    private String encoding = null;

    public CreateBatchResult(String content) {
        if (content != null) {
            try {
                JSONObject jsonResult = new JSONObject(content);
                if (jsonResult != null) {
                    JSONObject jsonObject = jsonResult.optJSONObject("result");
                    if (jsonObject != null) {
                        this.status = new ResultStatus(jsonObject
                                .optJSONObject("status"));// 解析status部分.

                        // optString gives "" when "encoding" is missing, never null.
                        this.encoding = jsonObject.optString("encoding");

                        // Built even when "data" is missing, in which case isResult() is false.
                        this.dataResult = new OnlyResult(
                                jsonObject.optJSONObject("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public OnlyResult getDataResult() {
        return dataResult;
    }

    public void setDataResult(OnlyResult dataResult) {
        this.dataResult = dataResult;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
