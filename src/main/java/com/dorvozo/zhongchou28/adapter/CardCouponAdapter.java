/*
 * Supplies list rows for card coupon results to an Android list view. The list given to the
 * constructor serves as the source for the count, the items and the positions. getView inflates
 * lv_card_coupon_item only when the list view offers no recycled row. It caches the row's five
 * child views in a ViewHolder set as the tag, so a reused row skips the findViewById lookups.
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
import com.dorvozo.zhongchou28.bean.CardCoupon;

import java.util.List;

/**
 * 现金券适配器
 */
public class CardCouponAdapter extends BaseAdapter {
    /**
     * The list is held by reference and may be null, which getCount treats as zero rows.
     */
    private List<CardCoupon.CardCouponResult> cardCouponResults;
    private LayoutInflater inflate;

    public CardCouponAdapter(Context context, List<CardCoupon.CardCouponResult> results) {
        this.cardCouponResults = results;
        this.inflate = LayoutInflater.from(context);
    }

    /**
     * Only tells the list view to redraw. Rows are read again from the list held since
     * construction, so changes must be made to that same list object.
     */
    public void updateListView(List<CardCoupon.CardCouponResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (cardCouponResults == null) ? 0 : cardCouponResults.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions come from the list view and stay in the range 0 to getCount() - 1. With a null
        // list getCount returns 0, so no item is requested.
        return cardCouponResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent leaves the layout params of the row's XML root
            // unapplied.
            view = inflate.inflate(R.layout.lv_card_coupon_item, null);
            holder.ll_card_coupon_bg = (LinearLayout) view.findViewById(R.id.ll_card_coupon_bg);
            holder.tv_card_coupon_money = (TextView) view.findViewById(R.id.tv_card_coupon_money);
            holder.tv_card_coupon_name = (TextView) view.findViewById(R.id.tv_card_coupon_name);
            holder.tv_card_coupon_end_time = (TextView) view.findViewById(R.id.tv_card_coupon_end_time);
            holder.tv_card_coupon_status = (TextView) view.findViewById(R.id.tv_card_coupon_status);
            view.setTag(holder);
        } else {
            // Every new row is tagged above, so a recycled view always carries the holder made
            // when it was inflated.
            holder = (ViewHolder) view.getTag();
        }

        return view;
    }
    static class ViewHolder {
        LinearLayout ll_card_coupon_bg;
        TextView tv_card_coupon_money;
        TextView tv_card_coupon_name;
        TextView tv_card_coupon_status;
        TextView tv_card_coupon_end_time;
    }

}
