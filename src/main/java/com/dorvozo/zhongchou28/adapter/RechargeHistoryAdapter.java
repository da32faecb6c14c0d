/*
 * Feeds a ListView with recharge records taken from the list passed to the constructor, which
 * getCount and getView read by position. Each row is inflated from lv_recharge_history_item and
 * shows a status icon plus the amount, name and creation time. Inflated rows are reused through a
 * ViewHolder kept in the view's tag, so the child views are looked up once per row rather than on
 * every bind.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.RechargeHistory;

import java.util.List;

/**
 * 充值记录
 *
 */
public class RechargeHistoryAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; a null list makes getCount return 0, so the list shows no
	 * rows.
	 */
	private List<RechargeHistory.RechargeHistoryResult> rechargeHistoryResults;
	private LayoutInflater inflate;

	public RechargeHistoryAdapter(Context context,
			List<RechargeHistory.RechargeHistoryResult> rechargeHistoryResults) {
		this.rechargeHistoryResults = rechargeHistoryResults;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(List<RechargeHistory.RechargeHistoryResult> rechargeHistoryResults) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rechargeHistoryResults == null ? 0 : rechargeHistoryResults.size();
	}

	@Override
	public Object getItem(int position) {
		return rechargeHistoryResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot in the list, not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.lv_recharge_history_item,
					null);
			holder.iv_recharge_his_status = (ImageView) convertView
					.findViewById(R.id.iv_recharge_his_status);
			holder.tv_recharge_his_money = (TextView) convertView
					.findViewById(R.id.tv_recharge_his_money);
			holder.tv_recharge_his_type = (TextView) convertView
					.findViewById(R.id.tv_recharge_his_type);
			holder.tv_recharge_his_time = (TextView) convertView
					.findViewById(R.id.tv_recharge_his_time);
			// Storing the holder in the tag lets the else branch get the same child views back
			// when ListView passes this row in again as convertView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargeHistory.RechargeHistoryResult rechargeHistoryResult = rechargeHistoryResults.get(position);
		// Status "1" shows icon_processing, "2" shows icon_success and any other non-null value
		// shows icon_fail; a null status skips the block, so the icon stays whatever this reused
		// row last showed.
		if (rechargeHistoryResult.getStatus() != null) {
			String status = rechargeHistoryResult.getStatus();
			if (status.equals("1")) {
				holder.iv_recharge_his_status.setImageResource(R.drawable.icon_processing);
			} else if (status.equals("2")) {
				holder.iv_recharge_his_status.setImageResource(R.drawable.icon_success);
			} else {
				holder.iv_recharge_his_status.setImageResource(R.drawable.icon_fail);
			}
		}
		// Each bind overwrites all three text fields, so a reused row never keeps the previous
		// record's text.
		holder.tv_recharge_his_money.setText(rechargeHistoryResult.getAmount());
		holder.tv_recharge_his_type.setText(rechargeHistoryResult.getG_name());
		holder.tv_recharge_his_time.setText(rechargeHistoryResult.getCreate_time());
		return convertView;
	}

	/**
	 * Holds the four child views of one inflated row; one instance is created per inflated row and
	 * attached with setTag.
	 */
	static class ViewHolder {
		ImageView  iv_recharge_his_status;
		TextView tv_recharge_his_money, tv_recharge_his_type,tv_recharge_his_time;
	}

}
