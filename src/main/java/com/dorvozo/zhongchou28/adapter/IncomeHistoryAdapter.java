/*
 * Binds daily income records to list rows that show a name, a total amount, the day's income and a
 * status icon. Rows are inflated once and their views cached in a ViewHolder tag. getView then
 * writes all four views for the item at the given position. Status "11" or "13" selects the second
 * icon, and any other status selects the first.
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
import com.dorvozo.zhongchou28.bean.IncomeHistory;

import java.util.List;

/**
 * 每日收益记录
 */
public class IncomeHistoryAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<IncomeHistory.IncomeHistoryResult> incomeHistoryResults;
    private LayoutInflater inflate;

    public IncomeHistoryAdapter(Context context, List<IncomeHistory.IncomeHistoryResult> incomeHistoryResults) {
        this.incomeHistoryResults = incomeHistoryResults;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Only redraws the list view. Rows come from the list passed to the constructor, so that same
     * object must be changed.
     */
    public void updateListView(List<IncomeHistory.IncomeHistoryResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (incomeHistoryResults == null) ? 0 : incomeHistoryResults.size();
    }

    @Override
    public Object getItem(int i) {
        return incomeHistoryResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflate.inflate(R.layout.lv_income_history_item, null);
            holder.tv_income_his_name = (TextView) view.findViewById(R.id.tv_income_his_name);
            holder.tv_income_total_money = (TextView) view.findViewById(R.id.tv_income_total_money);
            holder.tv_income_yesterday_money = (TextView) view.findViewById(R.id.tv_income_yesterday_money);
            holder.iv_income_his_status = (ImageView) view.findViewById(R.id.iv_income_his_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        IncomeHistory.IncomeHistoryResult incomeHistoryResult = incomeHistoryResults.get(i);
        holder.tv_income_his_name.setText(incomeHistoryResult.getName());
        holder.tv_income_total_money.setText(incomeHistoryResult.getTotal_amount());
        holder.tv_income_yesterday_money.setText(incomeHistoryResult.getIncome());
        // getStatus() must not be null here because equals is called on it. A status of "12", for
        // example, falls through to the else branch and shows the first icon.
        if (incomeHistoryResult.getStatus().equals("11") || incomeHistoryResult.getStatus().equals("13")) {//活动赠送
            holder.iv_income_his_status.setImageResource(R.drawable.icon_income_history_status02);
        } else {
            holder.iv_income_his_status.setImageResource(R.drawable.icon_income_history_status01);
        }
        return view;
    }

    static class ViewHolder {
        TextView tv_income_his_name;
        TextView tv_income_total_money;
        TextView tv_income_yesterday_money;
        ImageView iv_income_his_status;
    }

}
