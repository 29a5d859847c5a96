/*
 * Represents one group with an id, an idstr, a name and a derived log name. Objects are filled by
 * the constructors or by parseFromJson. Every path that sets the name goes through setName, which
 * asks the Weibo2Manager singleton for the matching log name.
 */
package cn.com.miraTra.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分组列表子项.解析含id、idstr、name字段的json数据.
 *
 */
public class WeiboGroupItem {
    private String id = null;

    private String idstr = null;

    private String name = null;

    private String logName = null;

    public WeiboGroupItem() {
    }

    /**
     * 构造方法
     *
     * @param id
     * @param idstr
     * @param name
     */
    public WeiboGroupItem(String id, String idstr, String name) {
        this.id = id;
        this.idstr = idstr;
        this.setName(name);
    }

    /**
     * A null object leaves every field null and skips the Weibo2Manager lookup. A missing "id" or
     * "idstr" gives "", while a missing "name" gives null through the explicit default.
     */
    public WeiboGroupItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.idstr = jsonObject.optString("idstr");
            this.setName(jsonObject.optString("name", null));
        }
    }

    /**
     * 从json串解析，填充当前GroupItem对象.
     *
     * @param json
     * @return 返回null表示错误.
     */
    public WeiboGroupItem parseFromJson(String json) {
        try {
            // Fills this same object and returns it, so callers already holding a reference see
            // the new values.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                this.id = jsonObject.optString("id");
                this.idstr = jsonObject.optString("idstr");
                this.setName(jsonObject.optString("name", null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Missing keys yield "", so after a parse id and idstr are set. A failed parse returns
        // null and keeps the earlier values.
        if (this.id != null && this.idstr != null) {
            return this;
        } else {
            return null;
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdstr() {
        return idstr;
    }

    public void setIdstr(String idstr) {
        this.idstr = idstr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // logName is recomputed on every name change, replacing any value set earlier through
        // setLogName.
        this.setLogName(Weibo2Manager.getInstance().getLogName(this.name));
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

}
