/*
 * Feeds DirectoryPickActivity's files array to its list, one row per directory showing its name.
 * It reads the array live, so navigateTo only has to call notifyDataSetChanged after replacing it.
 */
package com.jb.safebox.main.imagemanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.safebox.R;

class DirectoryListAdapter extends BaseAdapter
{
    final DirectoryPickActivity activity;

    DirectoryListAdapter(DirectoryPickActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // A null array, as listFiles returns for an unreadable directory, shows as an empty list.
        return activity.files == null ? 0 : activity.files.length;
    }

    @Override
    public Object getItem(int position)
    {
        return activity.files == null ? null : activity.files[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            // Rows are inflated once and reused through convertView; only the title text changes
            // per position.
            convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.directory_pick_list_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(activity.files[position].getName());
        return convertView;
    }
}
