/*
 * Shows a list of GroupItem teams as icon-and-name rows and highlights the selected one. The
 * selection is held as a 1-based team number matched against position + 1, and tapping a row's
 * icon passes that same number to VideoActivity.updateVideoTeam. The updateData methods change the
 * number, and optionally the list contents, then refresh the view.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.GroupItem;
import cn.com.miraTra.eplvideo.ui.R;
import cn.com.miraTra.eplvideo.ui.VideoActivity;

import java.util.List;

public class TeamListAdapter extends BaseAdapter {

	private Context context;
	private List<GroupItem> teamList;
	private LayoutInflater mInflater;
	private VideoActivity activity;
	/**
	 * The 1-based team number of the highlighted row; 0 matches no position, so no row is
	 * highlighted.
	 */
	private int team = 0;

	public TeamListAdapter(VideoActivity activity, Context context,
			List<GroupItem> teamList) {
		super();
		this.activity = activity;
		this.context = context;
		this.teamList = teamList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return teamList.size();
	}

	@Override
	public Object getItem(int position) {
		return teamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.team_list_item, null);
			hodler.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.team_list_layout);
			hodler.teamView = (ImageView) convertView
					.findViewById(R.id.team_list_ImageView);
			hodler.teamText = (TextView) convertView
					.findViewById(R.id.team_list_TextView);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// For team 3 the row at position 2 gets the selected background; every other row is
		// explicitly reset, which recycled rows need.
		if ((position + 1) == team) {
			hodler.linearLayout
					.setBackgroundResource(R.drawable.teamlist_selected_sharp);
		} else {
			hodler.linearLayout
					.setBackgroundResource(R.drawable.teamlist_unselect_sharp);
		}

		hodler.teamView.setImageResource(teamList.get(position)
				.getIconResouceId());
		hodler.teamText.setText(teamList.get(position).getTeamName());
		// The listener is rebound on every bind because a recycled view may now show a different
		// position.
		setGoTextImageListener(hodler.teamView, position);
		return convertView;
	}

	private void setGoTextImageListener(final ImageView imageView,
			final int position) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per bind, so the number sent is this row's own 1-based team
				// number.
				activity.updateVideoTeam(position + 1);
			}
		});
	}

	/**
	 * Clears and refills the list object passed to the constructor, so any caller holding that
	 * list sees the new contents.
	 */
	public void updateData(List<GroupItem> list, int team) {

		teamList.clear();
		teamList.addAll(list);
		this.team = 0;
		this.team = team;
		notifyDataSetChanged();
	}

	public void updateData(int team) {

		this.team = 0;
		this.team = team;
		notifyDataSetChanged();
	}

	public class ViewHodler {
		LinearLayout linearLayout;
		ImageView teamView;
		TextView teamText;
	}
}
