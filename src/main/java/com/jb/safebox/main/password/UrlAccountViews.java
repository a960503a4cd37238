/*
 * Groups the pieces of the URL account search screen. SearchTextWatcher debounces edits to the URL
 * field by posting message 100 to the layer's handler. SearchHandler calls the layer's startMatch
 * when that message arrives, then records the field text as the layer's originalUrl. SearchTask
 * builds a result list on whatever thread runs it, either the preset site list when the text is
 * empty or saved accounts filtered by the text, and posts it in a ListLoadedEvent through
 * EventBus. MatchListAdapter renders accounts with a site icon or a colored letter badge.
 */
package com.jb.safebox.main.password;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.view.URLAccountLayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UrlAccountViews {  
    
	// 搜索文本监听器
	public static final class SearchTextWatcher implements TextWatcher
	{
		 /**
		  * A weak reference lets the layer be collected while the watcher is still registered; a
		  * cleared reference turns each callback into a no-op.
		  */
		 private WeakReference layerRef;
		 
		 public SearchTextWatcher(URLAccountLayer layer)
		    {
		        layerRef = new WeakReference(layer);
		    }
		 
		 @Override
		    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
		    {
		    }

		    @Override
		    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
		    {
		    }

		    @Override
		    public void afterTextChanged(Editable editable)
		    {
		         URLAccountLayer layer=(URLAccountLayer) layerRef.get();
		         
		        if(layer==null||layer.getDelayMatchHandler() == null)
		            return;
		        // Text equal to the last matched URL, such as the value SearchHandler stores after
		        // a match, starts no new search.
		        if(layer.originalUrl.equals(editable.toString()))
		            return;
		    	// 首次文本变化只设置标记，之后的变化才延迟触发搜索
		    	if (!layer.matchOnTextChange) {
		    		layer.matchOnTextChange = true;
		    	} else {
			        // Each later edit cancels any pending message 100 and posts a new one 500 ms
			        // out, so typing "a", "ab", "abc" quickly searches only "abc", 500 ms after
			        // the last key.
			        layer.getDelayMatchHandler().removeMessages(100);
			        android.os.Message delayMessage = layer.getDelayMatchHandler().obtainMessage(100);
			        Bundle bundle = new Bundle();
			        bundle.putString("DATA_SEARCH_TEXT", editable.toString());
			        delayMessage.setData(bundle);
			        layer.getDelayMatchHandler().sendMessageDelayed(delayMessage, 500L);
		    	}
		    }
	}
	
	public static final class SearchHandler extends Handler
	{
		/**
		 * Held weakly, as in SearchTextWatcher, so delayed messages still queued do not keep the
		 * layer alive.
		 */
		private WeakReference layerRef;
		 
		 public SearchHandler(URLAccountLayer layer)
		    {
		        layerRef = new WeakReference(layer);
		    }
		 
		@Override
	    public void handleMessage(Message msg)
	    {
	        super.handleMessage(msg);
	        if(msg.what == 100)
	        {
	        	URLAccountLayer layer = (URLAccountLayer)layerRef.get();
	            if(layer != null)
	            {
	                Bundle bundle = msg.getData();
	                // A missing text entry falls back to an empty string.
	                String searchText = bundle.getString("DATA_SEARCH_TEXT", "");
	                layer.startMatch(searchText);
	                // Saving the field's current text lets the watcher skip a later change that
	                // only restores this same text.
	                layer.originalUrl = layer.urlEditText.getText().toString();	                                	
	            }	            
	        } else
	        if(msg.what == 101)
	        {
	        	URLAccountLayer layer = (URLAccountLayer)layerRef.get();	        		
	            if(layer != null){	
	            	// Message 101 carries no data and only shows the key tips.
	            	layer.showKeyTips();	            	
	            }	        		
	        }
	    }
	}
	
    public static final class MatchListAdapter extends BaseAdapter {

        /**
         * Holds a row's views so getView looks them up once per inflated row and then reuses them
         * through the view tag.
         */
        private final class ItemHolder {
            public ImageView iconView,titleBackground;
            public TextView nameView,urlView,titleView;
            
        }

        private Context context;
        private List items;

        public MatchListAdapter(Context context, List items) {
            super();
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list end give null here and id 0 below instead of throwing.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < items.size() ? ((UrlAccount) items.get(position)).getId() : 0L;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.url_account_match_item, parent, false);
                final ItemHolder holder = new ItemHolder();
                holder.iconView = (ImageView) view.findViewById(R.id
                        .url_account_match_item_icon);
                holder.nameView = (TextView) view.findViewById(R.id
                        .url_account_match_item_name);
                holder.urlView = (TextView) view.findViewById(R.id
                        .url_account_match_item_url);
                holder.titleBackground = 
                		(ImageView) view.findViewById(R.id.url_account_match_item_title_bkg);
                holder.titleView = 
                		(TextView) view.findViewById(R.id.url_account_match_item_title);
                view.setTag(holder);
            }

            final ItemHolder viewHolder = (ItemHolder) view.getTag();

            final UrlAccount account = (UrlAccount) getItem(position);

            // Cancelled on every bind, so an async load started for a previous row cannot land in
            // this recycled view.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iconView);
            String iconNameStr = UrlIconHelper.getIconNameForUrl(account.getUrl());
            // No icon name means a letter badge: the icon is hidden, and the background is tinted
            // by colorForId and shows the name's capital first letter.
            if(TextUtils.isEmpty(iconNameStr)){
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.titleBackground.setVisibility(View.VISIBLE);
                viewHolder.titleBackground.setImageDrawable(new ColorDrawable(UrlIconHelper.colorForId(account.getId())));
                viewHolder.titleView.setText(UrlIconHelper.firstLetter(account.getName()));
        	}else{
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.titleBackground.setVisibility(View.GONE);
                viewHolder.iconView.setVisibility(View.VISIBLE);
            	// The bundled asset is tried first; if it is absent, the default icon shows while
            	// ImageLoader loads iconNameStr asynchronously.
            	Bitmap bitmap = UrlIconHelper.loadUrlIcon(LauncherApplication.getInstance(), iconNameStr); 
            	if(bitmap != null){
            		viewHolder.iconView.setImageBitmap(bitmap);
            	} else {
            		viewHolder.iconView.setImageResource(R.drawable.url_account_url_net_icon_default);
	                final ImageLoader imageLoader = ImageLoader.getInstance();
	                imageLoader.displayImage(iconNameStr, viewHolder.iconView);
            	}
        	}
            viewHolder.nameView.setText(account.getName());
            viewHolder.urlView.setText(account.getUrl());
            return view;
        }

    }

    public static final class SearchTask implements Runnable {
    	
    	/**
    	 * Held lowercased, so every comparison in this task ignores case.
    	 */
    	private String searchText;
    	
    	public SearchTask(String searchText) {
    		this.searchText = searchText.toLowerCase();
    	}
    	
         // 判别String相应的str是否符合搜索结果
    	private boolean matchesSearchText(String str) {
    		String lowercaseString = str.toLowerCase();
    	    // True when the field contains the search text, or when the non-empty field lies
    	    // inside it; e.g. search "mail.google.com" matches name "google". The length check
    	    // keeps an empty field from matching every search, and str must be non-null because
    	    // toLowerCase is called on it.
    	    return (lowercaseString.length() > 0 && searchText.contains(lowercaseString)) || lowercaseString.contains(searchText);
    	}

	     // 对已存储帐号的相应项目进行过滤，并按名称和账号排序，返回相应的账号数据列表
	     private List<UrlAccount> filterAccounts(List<UrlAccount> accounts) {
	     	List<UrlAccount> filteredAccounts = new ArrayList<>();

	     	for (UrlAccount account: accounts) {
	     		// Accounts without a URL never appear in results; name and account are still
	     		// matched, so they must be non-null.
	     		if ((account.getUrl() == null) || (account.getUrl().length() == 0))
	     			continue;
	     		// 仅当名称、账号或网址与搜索文本相关时，才保留该账号
	     		if (matchesSearchText(account.getName()) || matchesSearchText(account.getAccount()) || matchesSearchText(account.getUrl())) 
	    			filteredAccounts.add(account);
	     	}
	     	// 对账号顺序进行排序
	     	Collections.sort(filteredAccounts, new AccountComparator(this));
	     	return filteredAccounts;
	     }
    	
    	// 在搜索链接Url的过程中显示的站点自动匹配图标列表，采用SiteIcon数据转换而来
    	private List<UrlAccount> toAccountList(List<SiteIcon> siteIcons) {
    		List<UrlAccount> filteredList = new ArrayList<>();
    		
    		for (SiteIcon icon: siteIcons) {
    			UrlAccount acc = new UrlAccount();
    			acc.setUrl(icon.getSiteUrl());
    			acc.setIcon(icon.getIconUrl());
    			acc.setName(icon.getSiteName());
    			// Every converted site gets id 0, so colorForId gives them all the first palette
    			// color.
    			acc.setId(0);
    			filteredList.add(acc);
    		}
    		return filteredList;
    	}
    	        
        @Override
        public void run() {
        	List<UrlAccount> accounts = new ArrayList<>();
        	
        	// Tells subscribers whether the list holds preset sites rather than saved accounts.
        	boolean fromRuleList = false;;

        	// 若没有搜索条件，则返回预置站点列表
        	if (searchText.length() == 0) {
        		fromRuleList = true;
        	    // Preset sites come from the same store that UrlIconHelper matches icons against.
        	    List<SiteIcon> ruleList = AppDataManager.getInstance().getPasswordListManager().getItems();
        	    accounts.addAll(toAccountList(ruleList));
        	}
        	else
        	{ 
        		// 从已保存的账号中过滤出与搜索文本相关的账号
				List<UrlAccount> tempAccounts = UrlAccountHelper.getAccounts(); 
				searchText = searchText.toLowerCase();
	        	tempAccounts = filterAccounts(tempAccounts);
	        	accounts.addAll(tempAccounts);
        	}
        	// Posted from the thread running this task; EventBus subscribers choose the thread
        	// they receive it on.
        	EventBus.getDefault().post(new EventMessages.ListLoadedEvent(accounts, fromRuleList));
        }
    	
    }

}
