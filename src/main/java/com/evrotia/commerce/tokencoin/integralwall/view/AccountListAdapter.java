/*
 * Adapts a LoginDialog's account list to its ListView. The count and items are read live from the
 * dialog's accounts field, so after that list changes, a notifyDataSetChanged call redraws the
 * rows. Each row shows an address and a radio image marked by the item's selected flag.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.R;

class AccountListAdapter extends BaseAdapter {

  final LoginDialog owner;
  
  AccountListAdapter(LoginDialog owner) {
    this.owner = owner;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LoginDialog.ViewHolder holder = null;
    // A row is inflated only when no recycled view is given; its views are cached in a ViewHolder
    // tag, so recycled rows skip the findViewById lookups.
    if (convertView == null) {
      holder = new LoginDialog.ViewHolder();
      LayoutInflater inflater = LayoutInflater.from(owner.appContext);
      convertView = inflater.inflate(R.layout.tokencoin_login_dialog_listview_item, null);
      holder.radio = (ImageView) convertView.findViewById(R.id.listview_item_radio_id);
      holder.label = (TextView) convertView.findViewById(R.id.listview_item_textview_id);
      convertView.setTag(holder);
    } else {
      holder = (LoginDialog.ViewHolder) convertView.getTag();
    }
    LoginDialog.AccountItem item = (LoginDialog.AccountItem) owner.accounts.get(position);

    holder.label.setText(item.email);
    // The view's selected state carries the item's flag to the radio image.
    holder.radio.setSelected(item.selected);
    return convertView;
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the row id.
    return position;
  }

  @Override
  public Object getItem(int position) {
    return owner.accounts.get(position);
  }

  @Override
  public int getCount() {
    return owner.accounts.size();
  }

}
