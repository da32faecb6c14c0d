/*
 * Binds transaction history results to list rows with a status icon, amount, time, bank and bank
 * code. Each row is inflated once and its views are cached in a ViewHolder tag. Every getView call
 * then sets all five views, so no value from a recycled row stays visible. The status string picks
 * one of three icons, and a null status clears the icon.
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
import com.dorvozo.zhongchou28.bean.CrashHistory;

import java.util.List;

/**
 * 交易记录
 */
public class CrashHistoryAdapter extends BaseAdapter {
    private List<CrashHistory.CrashHistoryResult> crashHistoryResults;
    private LayoutInflater inflate;

    public CrashHistoryAdapter(Context context, List<CrashHistory.CrashHistoryResult> crashHistoryResults) {
        this.crashHistoryResults = crashHistoryResults;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Triggers a redraw from the list held since construction; edits must go to that same list
     * object.
     */
    public void updateListView(List<CrashHistory.CrashHistoryResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (crashHistoryResults == null) ? 0 : crashHistoryResults.size();
    }

    @Override
    public Object getItem(int i) {
        return crashHistoryResults.get(i);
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
            view = inflate.inflate(R.layout.lv_crash_history_item, null);
            holder.iv_crash_his_status = (ImageView) view.findViewById(R.id.iv_crash_his_status);
            holder.tv_crash_his_moeny = (TextView) view.findViewById(R.id.tv_crash_his_moeny);
            holder.tv_crash_his_time = (TextView) view.findViewById(R.id.tv_crash_his_time);
            holder.tv_crash_his_bank = (TextView) view.findViewById(R.id.tv_crash_his_bank);
            holder.tv_crash_his_bank_code = (TextView) view.findViewById(R.id.tv_crash_his_bank_code);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Looked up by position, which the list view keeps below getCount.
        CrashHistory.CrashHistoryResult crashHistoryResult = crashHistoryResults.get(i);

        // A null status shows no icon, also in a recycled row. Text fields are still bound below.
        if (crashHistoryResult.getStatus() == null) {
            holder.iv_crash_his_status.setImageDrawable(null);
        } else {
            // Matching uses exact strings: "1" and "2" each get their own icon, and any other
            // non-null value, such as "3", gets the fail icon.
            String status = crashHistoryResult.getStatus();
            if (status.equals("1")) {//在途
                holder.iv_crash_his_status.setImageResource(R.drawable.icon_processing);
            } else if (status.equals("2")) {//成功
                holder.iv_crash_his_status.setImageResource(R.drawable.icon_success);
            } else {//退款认购失败提现金额
                holder.iv_crash_his_status.setImageResource(R.drawable.icon_fail);
            }
        }
        // The amount string is shown as it is, with no formatting; setText with null shows an
        // empty field.
        holder.tv_crash_his_moeny.setText(crashHistoryResult.getAmount());
        holder.tv_crash_his_time.setText(crashHistoryResult.getCreate_time());
        holder.tv_crash_his_bank.setText(crashHistoryResult.getBank());
        holder.tv_crash_his_bank_code.setText(crashHistoryResult.getBankcode());
        return view;
    }

    static class ViewHolder {
        ImageView iv_crash_his_status;
        TextView tv_crash_his_moeny;
        TextView tv_crash_his_time;
        TextView tv_crash_his_bank;
        TextView tv_crash_his_bank_code;
    }

}
