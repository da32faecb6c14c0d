/*
 * Binds investment history records to list rows with a name, an amount, a creation time and a
 * status icon. A row is inflated once and its four views are kept in a ViewHolder tag for reuse.
 * getView writes the three texts and then picks the icon from the status string. Statuses without
 * an icon clear it, so a reused row never shows a stale one.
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
import com.dorvozo.zhongchou28.bean.InvestHistory;

import java.util.List;

public class InvestHistoryAdapter extends BaseAdapter {
    /**
     * May be null, which getCount reports as zero rows.
     */
    private List<InvestHistory.InvestHistoryResult> investHistoryResults;
    private LayoutInflater inflate;

    public InvestHistoryAdapter(Context context, List<InvestHistory.InvestHistoryResult> investHistoryResults) {
        this.investHistoryResults = investHistoryResults;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Redraws from the list passed to the constructor; changes must be made to that same list
     * object.
     */
    public void updateListView(List<InvestHistory.InvestHistoryResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (investHistoryResults == null) ? 0 : investHistoryResults.size();
    }

    @Override
    public Object getItem(int i) {
        return investHistoryResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so it is not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflate.inflate(R.layout.lv_invest_history_item, null);
            holder.tv_invest_his_name = (TextView) view.findViewById(R.id.tv_invest_his_name);
            holder.tv_invest_his_money = (TextView) view.findViewById(R.id.tv_invest_his_money);
            holder.tv_invest_his_time = (TextView) view.findViewById(R.id.tv_invest_his_time);
            holder.iv_invest_his_status = (ImageView) view.findViewById(R.id.iv_invest_his_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The list view asks only for positions below getCount, so this get stays in range.
        InvestHistory.InvestHistoryResult investHistoryResult = investHistoryResults.get(i);

        holder.tv_invest_his_name.setText(investHistoryResult.getName());
        holder.tv_invest_his_money.setText(investHistoryResult.getAmount());
        holder.tv_invest_his_time.setText(investHistoryResult.getCreate_time());
        String status = investHistoryResult.getStatus();
        // Status must be non-null. "2" sets the success icon and "4" the refund icon. Other values
        // show no icon, also in a recycled row.
        if (status.equals("2")) {
            holder.iv_invest_his_status.setImageResource(R.drawable.icon_success);
        } else if (status.equals("4")) {
            holder.iv_invest_his_status.setImageResource(R.drawable.icon_tuikuan);
        } else {
            holder.iv_invest_his_status.setImageDrawable(null);
        }
        return view;
    }

    static class ViewHolder {
        TextView tv_invest_his_money;
        TextView tv_invest_his_name;
        TextView tv_invest_his_time;
        ImageView iv_invest_his_status;
    }

}
