/*
 * Parses a JSON reply with a top-level "comments" array into WeiboCommentItem objects plus a
 * status. Unlike the replies wrapped in "result", success here depends only on the array being
 * present.
 */
package cn.com.miraTra.weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博评论列表.
 * 
 */
public class WeiboComment {
	private ResultStatus resultStatus = new ResultStatus(1);
	private List<WeiboCommentItem> commentList = null;

	public WeiboComment(String content){
		if(content != null){
			try{
				JSONObject jsonObject = new JSONObject(content);
				if(jsonObject != null){
					JSONArray commentJSONArray = jsonObject.optJSONArray("comments");
					if(commentJSONArray != null){
						// Code becomes 0 even for an empty array, which gives an empty list.
						// Without the array, the code keeps its default and commentList stays
						// null. Entries that are not objects are skipped.
						this.resultStatus.setCode(0);
						this.commentList = new ArrayList<WeiboCommentItem>();
						for(int i = 0; i < commentJSONArray.length(); i++){
							JSONObject commentJSONObject = commentJSONArray.optJSONObject(i);
							if(commentJSONObject != null){
								this.commentList.add(new WeiboCommentItem(commentJSONObject));
							}							
						}
					}
				}
			}catch(JSONException e){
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

	public List<WeiboCommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<WeiboCommentItem> commentList) {
		this.commentList = commentList;
	}


}
