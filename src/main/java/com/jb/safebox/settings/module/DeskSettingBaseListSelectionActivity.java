/*
 * Picker screen: lists the strings from the 'selections' extra, marks the row at the 'selected'
 * index, and returns the tapped row's index as 'selected' with RESULT_OK. onCreate checks the
 * extras and finishes early when they are unusable; SelectionAdapter reads mSelectionData and
 * mSelectIndex straight from the activity to draw each row's name and check flag.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.R;

/**
 * <br>类描述: 桌面设置基础列表选择项界面
 */
public class DeskSettingBaseListSelectionActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * 默认不选中
     */
    private int mSelectIndex = -1;

    private ListView mListView;

    private String[] mSelectionData;

    /**
     * Built with the activity, before mSelectionData is set; getCount returns 0 while the array is
     * null.
     */
    private BaseAdapter adapter = new SelectionAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_setting_list_selection_view);

        mSelectionData = getIntent().getStringArrayExtra("selections");
        mSelectIndex = getIntent().getIntExtra("selected", -1);

        // 数据检验
        if (mSelectionData == null || mSelectionData.length == 0 || mSelectIndex >= mSelectionData.length) {
            // Reached when the list is missing or empty or the index is past its end; finishing
            // without setResult leaves the caller with RESULT_CANCELED. A negative index passes
            // and just marks no row.
            finish();
            return;
        }

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the tapped row's index, e.g. tapping the third row returns 2.
        setResult(RESULT_OK, new Intent().putExtra("selected", position));
        finish();

    }

    private class SelectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mSelectionData != null) {
                return mSelectionData.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mSelectionData != null) {
                return mSelectionData[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the two child views only for new rows; recycled rows reuse the
            // holder kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DeskSettingBaseListSelectionActivity.this).inflate(R.layout.desk_setting_list_selection_item,
                        parent, false);
                holder = new ViewHolder();
                holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
                holder.mSelectFlagImageView = (ImageView) convertView.findViewById(R.id.select_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mNameTextView.setText(mSelectionData[position]);

            // INVISIBLE rather than GONE keeps the flag's space, so every row lays out the same
            // whether or not it is selected.
            if (mSelectIndex == position) {
                holder.mSelectFlagImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectFlagImageView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView mNameTextView;

            ImageView mSelectFlagImageView;
        }

    }
}
