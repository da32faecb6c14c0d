/*
 * Shows search results as list rows with a cover image, title, progress, target, raised amount,
 * remaining days, a status badge and an optional location line. The constructor builds one
 * DisplayImageOptions that every row shares. getView passes each cover URL to the global
 * ImageLoader, which must already be initialized, as ZCApplication.onCreate does. Rows are reused
 * through a ViewHolder stored in the view's tag, so each bind has to set or hide every field
 * itself.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.Search;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 搜索查询列表
 *
 */
public class SearchAdapter extends BaseAdapter {

	private DisplayImageOptions mOptions;
	private List<Search.SearchResult> searchResults;
	private LayoutInflater inflate;

	public SearchAdapter(Context context, List<Search.SearchResult> searchResults) {
		this.searchResults = searchResults;
		inflate = LayoutInflater.from(context);
		// icon_search_default stands in while loading, on failure and for an empty URI. Images are
		// cached in memory, drawn with rounded corners of radius 10 and decoded as RGB_565, which
		// takes 2 bytes per pixel against 4 for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_search_default)
				.showImageOnFail(R.drawable.icon_search_default)
				.showImageForEmptyUri(R.drawable.icon_search_default)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void updateListView(List<Search.SearchResult> searchResults) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchResults == null ? 0 : searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.lv_search_item, null);
			holder.iv_search_img = (ImageView) convertView
					.findViewById(R.id.iv_search_img);
			holder.tv_search_title = (TextView) convertView
					.findViewById(R.id.tv_search_title);
			holder.tv_progress = (TextView) convertView
					.findViewById(R.id.tv_progress);
			holder.tv_target = (TextView) convertView
					.findViewById(R.id.tv_target);
			holder.tv_remaining_time = (TextView) convertView
					.findViewById(R.id.tv_remaining_time);
			holder.tv_raised = (TextView) convertView
					.findViewById(R.id.tv_raised);
			holder.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			holder.ll_location = (LinearLayout)convertView
					.findViewById(R.id.ll_location);
			holder.tv_location = (TextView)convertView
					.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Search.SearchResult search = searchResults.get(position);
		// The cover loads asynchronously, and the default drawable shows until it arrives or if it
		// fails.
		ImageLoader.getInstance().displayImage(search.getCover(),holder.iv_search_img, mOptions);
		holder.tv_search_title.setText(search.getName());
		holder.tv_progress.setText(search.getScale());
		holder.tv_target.setText(search.getFund());
		holder.tv_raised.setText(search.getAmount());
		// The day suffix 天 is appended to the remaining time, so a value of 12 shows as "12天".
		holder.tv_remaining_time.setText(search.getRest_time() + "天");

		// getStatus must not be null, since equals is called on it. The badge is "0"→status_1,
		// "2"→status_2, "5"→status_5, "7" or "10"→status_7, "11"→status_6, and "6" depends on
		// user_type. Any other code leaves the badge the reused row already had.
		if (search.getStatus().equals("0")) {
			holder.iv_status.setImageResource(R.drawable.status_1);
		} else if (search.getStatus().equals("2")) {
			holder.iv_status.setImageResource(R.drawable.status_2);
		} else if (search.getStatus().equals("5")) {
			holder.iv_status.setImageResource(R.drawable.status_5);
		} else if (search.getStatus().equals("7") || search.getStatus().equals("10")) {
			holder.iv_status.setImageResource(R.drawable.status_7);
		} else if (search.getStatus().equals("11")) {
			holder.iv_status.setImageResource(R.drawable.status_6);
		} else if (search.getStatus().equals("6")) {
			// For status "6", a user_type of "0" gives status_6 and any other value gives
			// status_9; user_type must not be null here.
			if(search.getUser_type().equals("0")){
				holder.iv_status.setImageResource(R.drawable.status_6);
			}else{
				holder.iv_status.setImageResource(R.drawable.status_9);
			}
		} 
		// A null or empty area hides the whole location block. The else branch makes it visible
		// again because a reused row may have been hidden for an earlier item.
		if(search.getArea()==null||search.getArea().equals("")){
			holder.ll_location.setVisibility(View.GONE);
		}else{
			holder.ll_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(search.getArea());
		}
		return convertView;
	}

	/**
	 * Caches the nine child views of one inflated row and is attached with setTag.
	 */
	static class ViewHolder {
		ImageView iv_search_img, iv_status;
		TextView tv_progress, tv_target, tv_remaining_time, tv_raised,
				tv_search_title,tv_location;
		LinearLayout ll_location;
	}

}
