/*
 * Adapter that binds UrlAccount rows for the password list. Each row shows the name and account
 * text, a sync or teaching marker in the corner, and either a site icon or a first-letter badge.
 * The account list is held by reference; the owning view refills it and then calls
 * notifyDataSetChanged. Rows are recycled, so getView resets every piece of per-row state before
 * it binds the new account.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.password.UrlIconHelper;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.teaching.UrlAccountTeaching;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
	/**
	 * This is the caller's own list, not a copy. URLAccountListView passes its accounts field here
	 * and edits that list in place on every refresh.
	 */
	private List accounts; 

	/**
	 * Caches a row's child views on its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
        TextView nameText;
        TextView markText;
        ImageView iconBackground;
        ImageView iconImage;
        TextView iconText;
        ImageView syncStateImage;
        ImageView teachingImage;
    }
    
    @Override
    public Object getItem(int position) {
        // Delegates to getAccount, so callers always receive a UrlAccount cast from the backing
        // list.
        return getAccount(position);
    }
    
    public AccountListAdapter(Context context, List accounts) {
        inflater = LayoutInflater.from(context);
        this.accounts = accounts;
    }
    
    /**
     * @return the number of accounts in the list that are not teaching accounts.
     */
    public int countUnlearnedAccounts() {
        int unlearnedItems = 0;

        // Scans every row and skips the teaching ones. For example, 2 teaching rows and 10 saved
        // accounts return 10, which is the number URLAccountListView compares with its limit of
        // 10.
        for (int i=getCount()-1; i>=0; i--) {
            final UrlAccount account = getAccount(i);
            if (!UrlAccountTeaching.isTeachingAccount(account)) {
                unlearnedItems++;
            }
        }

        return unlearnedItems;
    }
    
    @Override
    public int getCount() {
        return accounts.size();
    }
    
    public UrlAccount getAccount(int position) {
        return (UrlAccount) accounts.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is reloaded or
        // reordered.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflates with no parent and stores the holder on the tag; the else branch reads the
            // holder back from a recycled view.
            convertView = inflater.inflate(R.layout.url_account_row, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.url_account_text);
            holder.markText = (TextView) convertView.findViewById(R.id.url_account_mark);
            holder.iconBackground = (ImageView) convertView.findViewById(R.id.url_account_icon_bg);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.url_account_icon);
            holder.iconText = (TextView) convertView.findViewById(R.id.url_account_icon_text);
            holder.teachingImage = (ImageView) convertView.findViewById(R.id.teaching_img);
            holder.syncStateImage = (ImageView) convertView.findViewById(R.id.url_account_sync_state_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UrlAccount account = (UrlAccount) accounts.get(position);
        // Clears the old icon and cancels any pending ImageLoader task on this ImageView.
        // Otherwise a load started for the row's previous account could finish later and draw the
        // wrong icon.
        holder.iconImage.setImageDrawable(null);
        ImageLoader.getInstance().cancelDisplayTask(holder.iconImage);
        holder.iconText.setText("");

        final boolean isTeaching = UrlAccountTeaching.isTeachingAccount(account);

        int iconRes = 0;
        
        // The sync marker appears only for non-teaching accounts, only while someone is signed in,
        // and only when the update state is not 1. States 0 and 2 both choose not_sync; any other
        // state leaves iconRes at 0.
        if ((account.getUpdateState() != 1) && (AccountManager2.currentAccount() != null) && !isTeaching) {
	        if (account.getUpdateState() == 0) {
	            iconRes = R.drawable.not_sync;
	        } else if (account.getUpdateState() == 2) {
	            iconRes = R.drawable.not_sync;
	        }
	        
	        holder.syncStateImage.setImageResource(iconRes);
	        holder.syncStateImage.setVisibility(View.VISIBLE);
        } else {
        	holder.syncStateImage.setVisibility(View.GONE);
        }
 
        // The teaching image and its animation are reset on every bind, because a recycled row may
        // last have shown a teaching account.
        holder.teachingImage.setVisibility(View.GONE);

        holder.teachingImage.clearAnimation();
        
        holder.nameText.setText(account.getName());
        holder.markText.setText(account.getAccount());
        
        // Teaching rows take over the sync-state slot to show the teaching icon, replacing
        // whatever the sync branch above set.
        if (isTeaching) {
        	holder.teachingImage.setVisibility(View.VISIBLE);
        	holder.syncStateImage.setVisibility(View.VISIBLE);
        	// teaching icon
        	holder.syncStateImage.setImageResource(R.drawable.pwd_teach_top_right_icon);
        }
        
        final String icon = UrlIconHelper.getIconNameForUrl(account.getUrl());
        // With no icon name, or with rich icons switched off in the display settings, the row shows
        // the first letter on a colored badge. Otherwise it uses the cached bitmap, or shows the
        // default icon while ImageLoader fetches the icon name as an image URI.
        if (TextUtils.isEmpty(icon) || !SettingsPreferences.getInstance().isDisplayRichIcon()) {
            holder.iconText.setText(UrlIconHelper.firstLetter(account.getName()));
            holder.iconBackground.setImageBitmap(BitmapUtils.createBadgeBitmap(LauncherApplication.getInstance(),
                                                                               UrlIconHelper.colorForId(account.getId()),
                                                                               true, false, false, true));
        } else {
            // Clears the badge background so that a badge left from a recycled letter row does not
            // stay behind the site icon.
            holder.iconBackground.setImageDrawable(null);
            final Bitmap bitmap = UrlIconHelper.loadUrlIcon(LauncherApplication.getInstance(), icon);

            // A bitmap already held by UrlIconHelper is shown at once. Otherwise the default icon
            // fills in until ImageLoader finishes.
            if (bitmap != null) {
                holder.iconImage.setImageBitmap(bitmap);
            } else {
                holder.iconImage.setImageResource(R.drawable.url_account_url_net_icon_default);
                ImageLoader.getInstance().displayImage(icon, holder.iconImage);
            }
        }
        
        return convertView;
    }
}
