/*
 * Parses a group-list JSON reply into an encoding, a status and a list of WeiboGroupItem objects.
 * The constructor reads the top-level "result" object and builds the status from its "status"
 * member. Only when that status code is 0 does it fill the list from data.lists.
 */
package cn.com.miraTra.weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分组获取结果.
 * 
 */
public class GroupsResult {
    private ResultStatus resultStatus = new ResultStatus(1);

    private String encoding = null;

    /**
     * Stays null when the reply, the status or the "lists" array is missing, or when the status
     * code is not 0; an empty array gives an empty list.
     */
    private List<WeiboGroupItem> list = null;

    public GroupsResult(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject != null) {
                    JSONObject resultObject = jsonObject
                            .optJSONObject("result");
                    if (resultObject != null) {
                        // Read before the status is checked, so encoding is set ("" when absent)
                        // even when the status reports a failure.
                        this.setEncoding(resultObject.optString("encoding"));

                        this.resultStatus = new ResultStatus(resultObject
                                .optJSONObject("status"));
                        if (this.resultStatus.getCode() == 0) {
                            JSONObject dataObject = resultObject
                                    .optJSONObject("data");
                            if (dataObject != null) {
                                this.setList(dataObject.optJSONArray("lists"));
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by the constructor. Entries that are not JSON objects are skipped, so the list can be
     * shorter than the array. Each item's constructor also looks up a log name for its name.
     */
    private void setList(JSONArray array) {
        if (array != null) {
            this.list = new ArrayList<WeiboGroupItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    this.list.add(new WeiboGroupItem(item));
                }
            }
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public List<WeiboGroupItem> getList() {
        return list;
    }

    public void setList(List<WeiboGroupItem> list) {
        this.list = list;
    }
}
