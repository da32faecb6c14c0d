/*
 * Binds red-wallet records to list rows from the list passed to the constructor, which backs
 * getCount, getItem and getView. getView inflates lv_red_wallet_item only when no reusable row is
 * supplied and caches that row's child views in a ViewHolder tag. It then writes the amount, type
 * message, detail and creation time into the four text fields.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.RedWallet;

import java.util.List;

/**
 * 红包钱包
 *
 */
public class RedWalletAdapter extends BaseAdapter {

	private List<RedWallet.RedWalletResult> redWalletResults;
	private LayoutInflater inflate;

	public RedWalletAdapter(Context context, List<RedWallet.RedWalletResult> redWalletResults) {
		this.redWalletResults = redWalletResults;
		inflate = LayoutInflater.from(context);
	}

	public void updateListView(List<RedWallet.RedWalletResult> redWalletResults) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return redWalletResults == null ? 0 : redWalletResults.size();
	}

	@Override
	public Object getItem(int position) {
		return redWalletResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not tied to particular records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.lv_red_wallet_item, null);
			holder.ll_red_wallet_bg = (LinearLayout) convertView.findViewById(R.id.ll_red_wallet_bg);
			holder.tv_red_wallet_money = (TextView) convertView.findViewById(R.id.tv_red_wallet_money);
			holder.tv_red_wallet_type = (TextView) convertView.findViewById(R.id.tv_red_wallet_type);
			holder.tv_red_wallet_content = (TextView) convertView.findViewById(R.id.tv_red_wallet_content);
			holder.tv_red_wallet_end_time = (TextView) convertView.findViewById(R.id.tv_red_wallet_end_time);
			// Once the holder is in the view's tag, a reused convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind rewrites all four text fields from the record at this position, so nothing is
		// left over from the row's earlier use.
		RedWallet.RedWalletResult redWallet = redWalletResults.get(position);
		holder.tv_red_wallet_money.setText(redWallet.getAmount());
		holder.tv_red_wallet_type.setText(redWallet.getType_msg());
		holder.tv_red_wallet_content.setText(redWallet.getDetail());
		holder.tv_red_wallet_end_time.setText(redWallet.getCreate_time());
		return convertView;
	}

	/**
	 * Created once per inflated row and reused for as long as that row view is recycled.
	 */
	static class ViewHolder {
		LinearLayout ll_red_wallet_bg;
		TextView tv_red_wallet_money, 
				tv_red_wallet_type,
				tv_red_wallet_content,
				tv_red_wallet_end_time;
	}

}
