/*
 * Binds each comment in a list to a recycled comment_reply_item row. The comment's own name,
 * formatted time and text go into the _5 text views, and its replies are spread over six blocks
 * that start hidden on each bind. setReplyList hides every block first. When there are more than
 * five replies, it stacks the older ones as inflated rows inside block 0, then hands the full list
 * to setBottomFiveReplies, which fills five fixed slots from the newest reply backwards. Reply
 * rows show a 1-based ordinal where the comment row shows its time, and getName builds every
 * author label shown.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.news.comment.CommentItem;
import cn.com.miraTra.utils.SinaUtils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity activity;
	/**
	 * Backing list read directly by getCount and getItem; the adapter keeps the caller's reference
	 * rather than a copy of the entries.
	 */
	private List<CommentItem> list;
	
	public CommentListAdapter(Activity a, List<CommentItem> list) {
		this.activity = a;
		this.mInflater = LayoutInflater.from(a);
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommentItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes whenever something is inserted or
		// removed above it.
		return position;
	}
	
    /**
     * Caches the 24 looked-up views of one inflated row so findViewById runs once per row, not
     * once per bind. Text views with suffix 5 take the comment itself, text views 0 to 4 take the
     * five newest replies, and linearLayout_ReplyList_0 hosts the older replies.
     */
    private class ViewHolder {
    	TextView tv_name_5;
    	TextView tv_time_5;
    	TextView tv_content_5;
    	LinearLayout linearLayout_ReplyList_5;
    	
    	TextView tv_name_4;
    	TextView tv_time_4;
    	TextView tv_content_4;
    	LinearLayout linearLayout_ReplyList_4;
    	
    	TextView tv_name_3;
    	TextView tv_time_3;
    	TextView tv_content_3;
    	LinearLayout linearLayout_ReplyList_3;
    	
    	TextView tv_name_2;
    	TextView tv_time_2;
    	TextView tv_content_2;
    	LinearLayout linearLayout_ReplyList_2;
    	
    	TextView tv_name_1;
    	TextView tv_time_1;
    	TextView tv_content_1;
    	LinearLayout linearLayout_ReplyList_1;
    	
    	TextView tv_name_0;
    	TextView tv_time_0;
    	TextView tv_content_0;
    	LinearLayout linearLayout_ReplyList_0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // Reuse convertView if possible
        if (convertView == null) {
        	// A new row stores its holder as the view's tag and a recycled row gets it back from
        	// the tag, so every lookup below happens once per inflated row.
        	holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row take layout params from the list
            // without being added to it here.
            convertView = mInflater.inflate(R.layout.comment_reply_item, parent, false);
            holder.tv_name_5      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_5);
            holder.tv_time_5	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_5);
            holder.tv_content_5	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_5);
            holder.linearLayout_ReplyList_5  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_5);
            
            holder.tv_name_4      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_4);
            holder.tv_time_4	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_4);
            holder.tv_content_4	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_4);
            holder.linearLayout_ReplyList_4  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_4);
            
            holder.tv_name_3      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_3);
            holder.tv_time_3	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_3);
            holder.tv_content_3	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_3);
            holder.linearLayout_ReplyList_3  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_3);
            
            holder.tv_name_2      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_2);
            holder.tv_time_2	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_2);
            holder.tv_content_2	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_2);
            holder.linearLayout_ReplyList_2  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_2);
            
            holder.tv_name_1      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_1);
            holder.tv_time_1	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_1);
            holder.tv_content_1	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_1);
            holder.linearLayout_ReplyList_1  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_1);
            
            holder.tv_name_0      = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Name_0);
            holder.tv_time_0	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Time_0);
            holder.tv_content_0	  = (TextView)convertView.findViewById(R.id.TextView_CommentReplyItem_Content_0);
            holder.linearLayout_ReplyList_0  = (LinearLayout)convertView.findViewById(R.id.LinearLayout_CommentReplyItem_0);
            
            convertView.setTag(holder);
        }
        else {
        	holder = (ViewHolder)convertView.getTag(); 
        }
        
        CommentItem item = getItem(position);
        
        holder.tv_name_5.setText(getName(item));
        holder.tv_time_5.setText(getLastTime(item));
        holder.tv_content_5.setText(item.getContent());
        
        // Runs on every bind, recycled or not, because it resets all reply blocks before showing
        // the ones this comment needs; without it a reused row would keep the previous comment's
        // replies.
        setReplyList(item, holder);
        
        return convertView;
    } 

	/**
	 * Builds the author label. Example: usertype "wap" with nick "abc" gives "新浪手机用户 abc:", any
	 * other usertype with nick "abc" gives "新浪网友 abc:", and a null item gives "新浪网友:".
	 */
	private String getName(CommentItem item) {
		String name = "新浪网友";
		if (item != null) {
			String nick = item.getNick();
			if (item.getUsertype() != null && item.getUsertype().equals("wap")) {
				name = "新浪手机用户";
				// In the wap branch the nick is left out when it is null or trims to 手机用户; a blank
				// nick is still appended here, unlike in the other branch.
				if (nick != null && !nick.trim().equals("手机用户")) {
					name += " " + nick;
				}
			} else {
				if (nick != null && !nick.trim().equals("")) {
					name += " " + nick;
				}
			}
		}
		return name + ":";
	}
	
	private String getLastTime(CommentItem item) {
		// Formatting of item.getTime() is left to SinaUtils with the SDF_CommentList pattern;
		// unlike getName, there is no null check on item here.
		return SinaUtils.getLastTime(SinaUtils.SDF_CommentList, item.getTime());
	}
	
	private void setReplyList(CommentItem item, ViewHolder holder) {
		// All six blocks start hidden on every bind, so a row recycled from a comment with more
		// replies drops the extra blocks; only the blocks this item needs are shown again below.
		holder.linearLayout_ReplyList_5.setVisibility(View.GONE);
		holder.linearLayout_ReplyList_4.setVisibility(View.GONE);
		holder.linearLayout_ReplyList_3.setVisibility(View.GONE);
		holder.linearLayout_ReplyList_2.setVisibility(View.GONE);
		holder.linearLayout_ReplyList_1.setVisibility(View.GONE);
		holder.linearLayout_ReplyList_0.setVisibility(View.GONE);
		
		List<CommentItem> list = item.getReplyList();
		if (list != null && list.size() > 0) {
			int size = list.size();
			// Replies beyond the newest five go into block 0. Example: 7 replies give subList(0,
			// 2), indices 0 and 1, numbered 1 and 2; indices 2 to 6 are left to
			// setBottomFiveReplies.
			if (size > 5) {
				holder.linearLayout_ReplyList_0.setVisibility(View.VISIBLE);
				List<CommentItem> list_Sub = list.subList(0, size - 5);
				addUpReplies(holder.linearLayout_ReplyList_0, list_Sub);
			}
			// The whole list is passed, but setBottomFiveReplies stops after five items, so
			// replies already placed in block 0 are not drawn again.
			setBottomFiveReplies(list, holder);
		}
	}
	
	/**
	 * Walks the replies from the last index backwards while slot counts down from 4 to 0, so the
	 * newest reply fills the _4 text views and the fifth newest fills _0. Each slot shows the
	 * layout one suffix above its text views: slot 4 shows linearLayout_ReplyList_5 and slot 0
	 * shows linearLayout_ReplyList_1. Example: 3 replies fill slots 4, 3 and 2 with numbers 3, 2
	 * and 1 and show blocks 5, 4 and 3, leaving blocks 2 and 1 hidden.
	 */
	private void setBottomFiveReplies(List<CommentItem> list, ViewHolder holder) {
		int slot = 4;
		for (int i = list.size() - 1 ; i > -1; i--) {
			CommentItem item_sub = list.get(i);
			if (slot == 4) {
				holder.tv_name_4.setText(getName(item_sub));
				// The time view of a reply slot shows the reply's 1-based position in the list,
				// the same numbering addUpReplies uses.
				holder.tv_time_4.setText("" + (i + 1));
				holder.tv_content_4.setText(item_sub.getContent());
				holder.linearLayout_ReplyList_5.setVisibility(View.VISIBLE);
			} else if (slot == 3) {
				holder.tv_name_3.setText(getName(item_sub));
				holder.tv_time_3.setText("" + (i + 1));
				holder.tv_content_3.setText(item_sub.getContent());
				holder.linearLayout_ReplyList_4.setVisibility(View.VISIBLE);
			} else if (slot == 2) {
				holder.tv_name_2.setText(getName(item_sub));
				holder.tv_time_2.setText("" + (i + 1));
				holder.tv_content_2.setText(item_sub.getContent());
				holder.linearLayout_ReplyList_3.setVisibility(View.VISIBLE);
			} else if (slot == 1) {
				holder.tv_name_1.setText(getName(item_sub));
				holder.tv_time_1.setText("" + (i + 1));
				holder.tv_content_1.setText(item_sub.getContent());
				holder.linearLayout_ReplyList_2.setVisibility(View.VISIBLE);
			} else if (slot == 0) {
				holder.tv_name_0.setText(getName(item_sub));
				holder.tv_time_0.setText("" + (i + 1));
				holder.tv_content_0.setText(item_sub.getContent());
				holder.linearLayout_ReplyList_1.setVisibility(View.VISIBLE);
			}
			
			slot--;
			// Leaving after slot 0 caps the loop at five replies whatever the list size; with
			// fewer replies the loop ends when i passes 0.
			if (slot < 0) {
				break;
			}
		}
		
	}
	
	// 显示该评论的回复列表
	protected void addReplyToList(ListView listView, List<CommentItem> list_up) {
    	SubCommentAdapter subAdapter = new SubCommentAdapter(activity, list_up);
    	listView.setAdapter(subAdapter);
	}
	
	/**
	 * Rebuilds the older-reply block from scratch. removeAllViews clears rows left by whichever
	 * comment last used this recycled block. Each reply then gets a freshly inflated comment_item
	 * whose LinearLayout_CommentItem is inserted at index i, keeping list order top to bottom,
	 * numbered 1 to n.
	 */
	private void addUpReplies(LinearLayout linearLayout_ReplyList_0, List<CommentItem> list_up) {
		linearLayout_ReplyList_0.removeAllViews();
		for (int i = 0; i < list_up.size() ; i++) {
			// No parent is given to inflate, so layout_ attributes on the XML root are not
			// applied.
			View view = mInflater.inflate(R.layout.comment_item, null);
			view.setBackgroundResource(R.drawable.rect_shape);
			TextView tv_name    = (TextView) view.findViewById(R.id.TextView_CommentItem_Name);
            TextView tv_time	= (TextView) view.findViewById(R.id.TextView_CommentItem_Time);
            TextView tv_content	= (TextView) view.findViewById(R.id.TextView_CommentItem_Content);
            
            CommentItem item = list_up.get(i);
            
            tv_name.setText(getName(item));
            tv_time.setText("" + (i+1));
            tv_content.setText(item.getContent());
            
            LinearLayout ll_Item = (LinearLayout) view.findViewById(R.id.LinearLayout_CommentItem);
			linearLayout_ReplyList_0.addView(ll_Item, i);
		}
	}
	
}
