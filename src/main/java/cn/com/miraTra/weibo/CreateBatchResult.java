/*
 * Holds the parsed parts of a JSON reply whose fields sit under a top-level "result" object: a
 * status, a boolean data result and an encoding string.
 */
package cn.com.miraTra.weibo;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBatchResult {
    /**
     * Stays the status built from 1 unless a "result" object is found; dataResult and encoding
     * likewise stay null in that case.
     */
    private ResultStatus status = new ResultStatus(1);
    private OnlyResult dataResult = null;
    private String encoding = null;

    public CreateBatchResult(String content) {
        if (content != null) {
            // Malformed JSON throws in the JSONObject constructor before any field is assigned, so
            // all defaults survive.
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    JSONObject resultObject = jsonObject.optJSONObject("result");
                    if (resultObject != null) {
                        this.status = new ResultStatus(resultObject
                                .optJSONObject("status"));// 解析status部分.

                        // optString gives "" when the key is absent.
                        this.encoding = resultObject.optString("encoding");

                        this.dataResult = new OnlyResult(
                                resultObject.optJSONObject("data"));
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
