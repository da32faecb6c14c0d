/*
 * Binds income detail records, each an amount and a time, to list rows with two texts. The
 * constructor keeps the list by reference, and getCount reports zero when the list is null.
 * getView inflates lv_income_history_detail_item only when no recycled view is given and caches
 * both TextViews in a ViewHolder tag. It then sets both texts on every call, so a reused row shows
 * only the current item.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.IncomeHistoryDetail;

import java.util.List;

public class IncomeHistoryDetailAdapter extends BaseAdapter {
    private List<IncomeHistoryDetail.IncomeHistoryDetailResult> incomeHistoryDetailResults;
    private LayoutInflater inflate;

    public IncomeHistoryDetailAdapter(Context context, List<IncomeHistoryDetail.IncomeHistoryDetailResult> incomeHistoryDetailResults) {
        this.incomeHistoryDetailResults = incomeHistoryDetailResults;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Only redraws the list view. The rows still come from the list held since construction.
     */
    public void updateListView(List<IncomeHistoryDetail.IncomeHistoryDetailResult> results) {
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return incomeHistoryDetailResults == null ? 0 : incomeHistoryDetailResults.size();
    }

    @Override
    public Object getItem(int i) {
        return incomeHistoryDetailResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift when earlier items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // A null parent means the layout params of the row's XML root are not applied.
            view = inflate.inflate(R.layout.lv_income_history_detail_item, null);
            holder.tv_income_detail_money = (TextView) view.findViewById(R.id.tv_income_detail_money);
            holder.tv_income_detail_time = (TextView) view.findViewById(R.id.tv_income_detail_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        IncomeHistoryDetail.IncomeHistoryDetailResult incomeHistoryDetailResult = incomeHistoryDetailResults.get(i);

        // Both values are passed to setText as strings; a null value shows as an empty text.
        holder.tv_income_detail_money.setText(incomeHistoryDetailResult.getAmount());
        holder.tv_income_detail_time.setText(incomeHistoryDetailResult.getTime());
        return view;
    }

   static class ViewHolder {
                 TextView tv_income_detail_money;
                 TextView tv_income_detail_time;
    }

}
