/*
 * Binds contact results to list rows that show an avatar, a nickname and a score. The constructor
 * keeps the list and builds a single DisplayImageOptions that every avatar load shares: cached in
 * memory and on disk, decoded as RGB_565. getView reuses a recycled row and its tagged ViewHolder
 * when one is offered, then writes the item's avatar URL, nickname and score into it.
 */
package com.dorvozo.zhongchou28.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.Contact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private List<Contact.ContactResult> contactResults;
    private LayoutInflater inflate;
    private DisplayImageOptions options;

    public ContactsAdapter(Context context, List<Contact.ContactResult> contacts) {
        this.contactResults = contacts;
        this.inflate = LayoutInflater.from(context);
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves the
        // memory of each decoded avatar but drops alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Only redraws the list view. The rows still come from the list passed to the constructor, so
     * that same object must be changed.
     */
    public void updateListView(List<Contact.ContactResult> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (contactResults == null) ? 0 : contactResults.size();
    }

    @Override
    public Object getItem(int i) {
        return contactResults.get(i);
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
            view = inflate.inflate(R.layout.lv_contacts_item, null);
            holder.iv_contact = (ImageView) view.findViewById(R.id.iv_contact);
            holder.tv_contact_nick_name = (TextView) view.findViewById(R.id.tv_contact_nick_name);
            holder.tv_contact_point = (TextView) view.findViewById(R.id.tv_contact_point);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Contact.ContactResult contactResult = contactResults.get(i);

        // ImageLoader.getInstance() must already be initialized before any row is bound, or
        // displayImage fails.
        ImageLoader.getInstance().displayImage(contactResult.getHeadimgurl(), holder.iv_contact, options);
        holder.tv_contact_nick_name.setText(contactResult.getNickname());
        // Appending "" turns the score into text, so 15 becomes "15". An int passed straight to
        // setText would be read as a string resource id instead.
        holder.tv_contact_point.setText(contactResult.getScore() + "");
        return view;
    }

    static class ViewHolder {
        ImageView iv_contact;
        TextView tv_contact_nick_name;
        TextView tv_contact_point;
    }

}
