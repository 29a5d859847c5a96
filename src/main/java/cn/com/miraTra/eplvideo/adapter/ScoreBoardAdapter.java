/*
 * Binds ScoreBoardItem rows into a list view, one row of eight text cells per entry. getView
 * inflates or recycles a row through the ViewHolder tag, setAlpha makes every cell background
 * translucent and shows the divider only under the last row, then setItem copies the item's eight
 * getter values into the cells. The list reference from the constructor is read on every call, so
 * changes to it appear after notifyDataSetChanged.
 */
package cn.com.miraTra.eplvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.miraTra.eplvideo.client.ScoreBoardItem;
import cn.com.miraTra.eplvideo.ui.R;

import java.util.List;

public class ScoreBoardAdapter extends BaseAdapter {

	private List<ScoreBoardItem> list;

	private LayoutInflater mInflater;

	public ScoreBoardAdapter(Context context, Object objList) {
		this.mInflater = LayoutInflater.from(context);
		// Unchecked cast: objList must be a List, and elements that are not ScoreBoardItem only
		// fail when getItem casts them.
		this.list = (List<ScoreBoardItem>) objList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ScoreBoardItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes whenever rows before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// First use of a row: inflate, look up all ten child views once and store them in the tag
		// for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.scoreboard_item, null);
			holder.tv_Rank = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Ranking);
			holder.tv_Team = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Team);
			holder.tv_Score = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Score);
			holder.tv_Count = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Count);
			holder.tv_Win = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Win);
			holder.tv_Draw = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Draw);
			holder.tv_Lose = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_Lose);
			holder.tv_TrueGoal = (TextView) convertView
					.findViewById(R.id.ScoreBoardItem_TrueGoal);
			holder.v_TopLine = convertView
					.findViewById(R.id.ScoreBoardItem_TopLine);
			holder.v_BottomLine = convertView
					.findViewById(R.id.ScoreBoardItem_BottomLine);
			// Hidden only at inflation; no later binding shows the top line.
			holder.v_TopLine.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setAlpha runs first since it resets the bottom line that a recycled row may have shown
		// for its old position.
		setAlpha(holder, position);
		setItem(holder, position);
		return convertView;
	}

	private void setItem(ViewHolder holder, int position) {
		final ScoreBoardItem item = getItem(position);
		holder.tv_Rank.setText(item.getTeam_order());
		holder.tv_Team.setText(item.getTeam_chinese());
		holder.tv_Score.setText(item.getScore());
		holder.tv_Count.setText(item.getCount());
		holder.tv_Win.setText(item.getWin());
		holder.tv_Draw.setText(item.getDraw());
		holder.tv_Lose.setText(item.getLose());
		holder.tv_TrueGoal.setText(item.getTruegoal());
	}

	private void setAlpha(ViewHolder holder, int position) {
		// Reset, then shown only for position size-1: with 20 entries only position 19 gets the
		// bottom line.
		holder.v_BottomLine.setVisibility(View.GONE);
		// Out of 255, so each cell background is drawn about 35% opaque.
		int alpha = 89;
		holder.tv_Rank.getBackground().setAlpha(alpha);
		holder.tv_Team.getBackground().setAlpha(alpha);
		holder.tv_Score.getBackground().setAlpha(alpha);
		holder.tv_Count.getBackground().setAlpha(alpha);
		holder.tv_Win.getBackground().setAlpha(alpha);
		holder.tv_Draw.getBackground().setAlpha(alpha);
		holder.tv_Lose.getBackground().setAlpha(alpha);
		holder.tv_TrueGoal.getBackground().setAlpha(alpha);

		if (position == list.size() - 1)
			holder.v_BottomLine.setVisibility(View.VISIBLE);
	}

	private class ViewHolder {
		TextView tv_Rank, tv_Team, tv_Score, tv_Count, tv_Win, tv_Draw,
				tv_Lose, tv_TrueGoal;
		View v_TopLine, v_BottomLine;
	}
}
