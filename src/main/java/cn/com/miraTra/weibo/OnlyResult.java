/*
 * Wraps one boolean read from the "result" key of a JSON object; a null object, a missing key or a
 * non-boolean value leaves it false.
 */
package cn.com.miraTra.weibo;

import org.json.JSONObject;

/**
 * 通用json返回结果，包含result元素。
 */
public class OnlyResult {
    private boolean result = false;

    public OnlyResult(JSONObject resultObject) {
        if (resultObject != null) {
            result = resultObject.optBoolean("result");
        }
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
