/*
 * Binds each saved account to a list row that shows its name, its account text and a badge icon.
 * Rows are recycled through an AccountRowHolder kept in the view's tag. Each bind first resets the
 * icon views, then either loads the account's icon image or draws the name's initial on a colored
 * badge.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
* Adapter that shows the saved URL accounts in the account list.
*/
public class URLAccountAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private List accounts;

  /**
   * Badge colors for accounts without an icon, picked by row position modulo 9, so the nine colors
   * repeat down the list.
   */
  private int[] rowColors = {0xFF6981A7, 0xFF609F94, 0xFFE6CC8F, 0xFF6D7774, 0xFF61BFBE, 0xFF9FC2AA, 0xFFFFB4B8, 0xFFEF9D87, 0xFFEDAA53};
  
  public URLAccountAdapter(Context context, List accounts) {
    inflater = LayoutInflater.from(context);
    this.accounts = accounts;
  }
  @Override
  public int getCount() {
    return accounts.size();
  }

  @Override
  public Object getItem(int position) {
    return accounts.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it does not follow an account when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AccountRowHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.url_account_row, null);
      holder = new AccountRowHolder();
      holder.nameText = (TextView)convertView.findViewById(R.id.url_account_text);
      holder.markText = (TextView)convertView.findViewById(R.id.url_account_mark);
      holder.iconBg = (ImageView)convertView.findViewById(R.id.url_account_icon_bg);
      holder.iconImage = (ImageView)convertView.findViewById(R.id.url_account_icon);
      holder.iconText = (TextView)convertView.findViewById(R.id.url_account_icon_text);

      convertView.setTag(holder);
    } else {
      holder = (AccountRowHolder)convertView.getTag();
    }

    holder.nameText.setText(((UrlAccount)accounts.get(position)).getName());
    holder.markText.setText(((UrlAccount)accounts.get(position)).getAccount());

    // A recycled row may still hold the previous account's image, letter or color, so all three
    // are reset before this account is bound.
    holder.iconBg.setImageBitmap(BitmapUtils.createBadgeBitmap(LauncherApplication.getInstance(), 0xFFFFFFFF, true, false, false, true));
    holder.iconImage.setImageDrawable(null);
    holder.iconText.setText("");
    if(((UrlAccount)accounts.get(position)).getIcon()!=null&&!((UrlAccount)accounts.get(position)).getIcon().isEmpty()){
      ImageLoader.getInstance().displayImage(((UrlAccount)accounts.get(position)).getIcon(), holder.iconImage);
    } else {

      // Without an icon, the row shows the uppercased first letter of the name, which must be
      // non-empty; row 10 gets rowColors[1].
      holder.iconText.setText(((UrlAccount)accounts.get(position)).getName().substring(0,1).toUpperCase());
      holder.iconBg.setImageBitmap(BitmapUtils.createBadgeBitmap(LauncherApplication.getInstance(), rowColors[position % 9], true, false, false, true));
    }
    return convertView;
  }
}
