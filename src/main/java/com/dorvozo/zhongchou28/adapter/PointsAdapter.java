/*
 * Binds points records to list rows showing a title taken from the detail text, the score, a type
 * message and a creation time. Rows are inflated once and their TextViews cached in a ViewHolder
 * tag. Each getView call sets all four texts for the item at that position.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.Points;

import java.util.List;

public class PointsAdapter extends BaseAdapter {
    private List<Points.PointsResult> pointsResults;
    private LayoutInflater inflate;

    public PointsAdapter(Context context, List<Points.PointsResult> points) {
        this.pointsResults = points;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Only redraws the list view; the rows are read again from the list held since construction.
     */
    public void updateListView(List<Points.PointsResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view then requests no items.
        return (pointsResults == null) ? 0 : pointsResults.size();
    }

    @Override
    public Object getItem(int i) {
        return pointsResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is returned as the id, so ids are tied to order, not to records.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflate.inflate(R.layout.lv_points_item, null);
            holder.tv_point_title = (TextView) view.findViewById(R.id.tv_point_title);
            holder.tv_point_value = (TextView) view.findViewById(R.id.tv_point_value);
            holder.tv_point_type = (TextView) view.findViewById(R.id.tv_point_type);
            holder.tv_point_time = (TextView) view.findViewById(R.id.tv_point_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Points.PointsResult pointsResult = pointsResults.get(i);

        holder.tv_point_title.setText(pointsResult.getDetail());
        // Appending "" makes the score text, so 20 shows as "20". An int passed to setText would
        // be taken as a string resource id.
        holder.tv_point_value.setText(pointsResult.getScore() + "");
        holder.tv_point_type.setText(pointsResult.getType_msg());
        holder.tv_point_time.setText(pointsResult.getCreate_time());
        return view;
    }

    static class ViewHolder {
        TextView tv_point_title;
        TextView tv_point_value;
        TextView tv_point_type;
        TextView tv_point_time;
    }

}
