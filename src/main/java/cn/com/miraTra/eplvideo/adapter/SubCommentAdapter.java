/*
 * Shows a list of CommentItem entries, each with a display name, its 1-based position in the list
 * and its content text; getName builds the name from the item's user type and nickname.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.news.comment.CommentItem;

import java.util.List;

public class SubCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentItem> list;

	public SubCommentAdapter(Activity activity, List<CommentItem> list) {
		mInflater = LayoutInflater.from(activity);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against parent without attaching, so the row's layout params come from the
			// list view.
			convertView = mInflater.inflate(R.layout.comment_item, parent,
					false);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.TextView_CommentItem_Name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.TextView_CommentItem_Time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.TextView_CommentItem_Content);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final CommentItem item = getItem(position);

		holder.tv_name.setText(getName(item));
		// Evaluated left to right, so the sum comes first: position 0 shows "1", not "01".
		holder.tv_time.setText(position + 1 + "");
		holder.tv_content.setText(item.getContent());

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name, tv_time, tv_content;
	}

	/**
	 * Always ends with a colon. A null item gives the default prefix alone. Usertype "wap"
	 * switches to a second prefix and appends the nick unless its trimmed form equals the
	 * placeholder, so an empty nick still adds a trailing space. Other types append the nick only
	 * if it is non-blank. The nick is appended untrimmed, so " abc" yields the prefix, two spaces,
	 * abc and a colon.
	 */
	private String getName(CommentItem item) {
		String name = "新浪网友";
		if (item == null)
			return name += ":";
		String nick = item.getNick();
		if (item.getUsertype() != null && item.getUsertype().equals("wap")) {
			name = "新浪手机用户";
			if (nick != null && !nick.trim().equals("手机用户")) {
				name += " " + nick;
			}
		} else {
			if (nick != null && !nick.trim().equals("")) {
				name += " " + nick;
			}
		}
		return name + ":";
	}
}
