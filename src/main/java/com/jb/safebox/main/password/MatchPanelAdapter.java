/*
 * RecyclerView adapter for the panel that lists matching UrlAccount entries, working on its own
 * copy of the given list. Each row shows the site icon, or a colored square with the account
 * name's first letter when no icon name is found for the URL, plus the name and account text. Row
 * and copy-button clicks go to PanelItemClickListener and PanelCopyClickListener. Those listeners
 * read items and listener from this adapter and forward the row's account to the
 * MatchPanelListener.
 */
package com.jb.safebox.main.password;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.main.password.db.UrlAccount;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器的账号匹配选择面板
 *
 * 
 */
public class MatchPanelAdapter extends RecyclerView.Adapter<MatchPanelAdapter.PanelViewHolder> {
    private LayoutInflater inflater;
    /**
     * Package-visible so the click listeners can fetch the account at their position; in this
     * class it is filled only in the constructor.
     */
    List items=new ArrayList();
    /**
     * May stay null; the click listeners check it before calling, and they still record their
     * statistics event.
     */
    MatchPanelListener listener;

    public MatchPanelAdapter(Context context, List data) {
        inflater = LayoutInflater.from(context);
        // A null list leaves the adapter empty instead of failing.
        if(data!=null)
            items.addAll(data);
    }
    public void setOnItemListener(MatchPanelListener listener){
        this.listener=listener;
    }
    public static interface MatchPanelListener{
        void onItemClicked(UrlAccount item);
        void onItemCopied(UrlAccount item);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.match_panel_item, parent, false);
        PanelViewHolder holder=new PanelViewHolder(layout);
        holder.iconView=(ImageView) layout.findViewById(R.id.match_panel_item_img);
        holder.titleText=(TextView) layout.findViewById(R.id.match_panel_item_title);
        holder.nameText=(TextView) layout.findViewById(R.id.match_panel_item_name);
        holder.letterText=(TextView) layout.findViewById(R.id.match_panel_item_txt);
        holder.copyButton=(ImageView)layout.findViewById(R.id.img_button_copy);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PanelViewHolder holder, final int position) {

        final UrlAccount account=(UrlAccount)items.get(position);

    	final String iconNameStr = UrlIconHelper.getIconNameForUrl(account.getUrl());
    	if(TextUtils.isEmpty(iconNameStr)){
            // Cancelling any pending ImageLoader task stops an earlier load for this recycled view
            // from later replacing the letter badge.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
            // Color is picked from the account id, e.g. id 11 gives colors[11 % 9], the third
            // entry.
            holder.iconView.setImageDrawable(new ColorDrawable(UrlIconHelper.colorForId(account.getId())));
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(UrlIconHelper.firstLetter(account.getName()));
    	}else{
            holder.letterText.setVisibility(View.GONE);
            // The default icon shows until a bundled bitmap or an async load replaces it.
            holder.iconView.setImageResource(R.drawable.url_account_url_net_icon_default);
            // The bundled asset is tried first; on a null result ImageLoader fetches iconNameStr
            // itself into the view.
            Bitmap bitmap = UrlIconHelper.loadUrlIcon(LauncherApplication.getInstance(), iconNameStr);
            if (bitmap != null) {
                ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
                holder.iconView.setImageBitmap(bitmap);
            } else {
                final ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(iconNameStr, holder.iconView);
            }
    	}
        holder.titleText.setText(account.getName());
        holder.nameText.setText(account.getAccount());
        
        // Listeners capture the bound position, so when clicked they read whatever account sits at
        // that index.
        holder.itemView.setOnClickListener(new PanelItemClickListener(this,position));
        holder.copyButton.setOnClickListener(new PanelCopyClickListener(this,position));
    }


    public static class PanelViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView,copyButton;
        TextView titleText,nameText;
        TextView letterText;
        public PanelViewHolder(View itemView) {
            super(itemView);
        }
    }
}
