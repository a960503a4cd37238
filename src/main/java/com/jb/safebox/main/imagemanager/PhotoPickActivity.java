/*
 * Grid screen for choosing photos from the device media store. Once read permission is held, run
 * queries every image path on a background thread, newest first, groups them by parent directory
 * and posts a refresher back; updateItems then swaps what the grid shows. Tapping a cell toggles
 * it in selectedItems and the toolbar count, and OK posts the selection with the caller's request
 * code on the EventBus before finishing.
 */
package com.jb.safebox.main.imagemanager;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.ListPageHolder;
import com.jb.safebox.R;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.BitmapUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity to pick photos from local storage.
 * 
 * The selected items are posted on the event bus together with the request code when the user
 * confirms the selection.
 */
@SuppressWarnings({"unchecked"}) public class PhotoPickActivity extends LauncherBaseActivity implements OnClickListener, OnItemClickListener, Runnable {
	private ToolbarView toolbarView;
	private GridView gridView;
	/** thumbnail width */
	int thumbWidth = NetworkUtils.getScreenWidth() / 3;
	// Height is taken from the screen width too, so cells are square; e.g. a 1080 px wide screen
	// gives 360 x 360.
	int thumbHeight = NetworkUtils.getScreenWidth() / 3;

	// displayItems backs the adapter; allItems holds every queried photo.
	List displayItems = new ArrayList();
	List allItems = new ArrayList();

	private HashMap folderMap = new HashMap();

	/** Selected items */
	List selectedItems = new ArrayList();

	// Built at construction from the not-found drawable and thumbWidth, which is declared above
	// and so is already set when this runs.
	private Drawable notFoundDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(),BitmapUtils.createCenteredBitmap(-4342339, BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.drawable.img_not_found), thumbWidth));

	private BaseAdapter photoAdapter = new PhotoPickAdapter(this);

	/**
	 * The request code passed to this activity by the caller. It is sent back together with the
	 * selected items.
	 */
	private int requestCode;

	// Disk caching is off, and the placeholder is shown while loading, for an empty URI and on
	// failure.
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).showImageOnLoading(notFoundDrawable).showImageForEmptyUri(notFoundDrawable).showImageOnFail(notFoundDrawable).build();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the caller sends no code.
		requestCode = getIntent().getIntExtra("BUNDLE_REQUEST_CODE", 0);
		// first, setup view and bind with listeners.
		setContentView(R.layout.activity_photo_pick);
		this.gridView = (GridView) this.findViewById(R.id.grid);
		this.gridView.setAdapter(photoAdapter);
		this.gridView.setOnItemClickListener(this);
		this.findViewById(R.id.ok).setOnClickListener(this);
		toolbarView = (ToolbarView) this.findViewById(R.id.tool_bar_view);
		toolbarView.setBtBack(this);
		updateTitle();

		requestStoragePermission();

	}

	private void requestStoragePermission() {
		// Request code 0 here is the one onRequestPermissionsResult checks; loading starts from
		// there once granted, or at once if already held.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
		} else {
			// load images.
			new Thread(this).start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The parameter shadows the field, so this is the permission request code, not the
		// caller's. A denial loads nothing and the grid stays empty.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// load images.
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		ContentResolver contentResolver = this.getContentResolver();
		List list = new ArrayList();
		// Results are built in locals and copied into the fields only after the cursor is fully
		// read, so a failure mid-query leaves the previous lists untouched.
		HashMap folderMap = new HashMap();
		String[] PROJECTION = {MediaStore.Images.Media.DATA,};
		Cursor cur = null;
		try {
			// Only the DATA column is read; DATE_ADDED DESC puts the newest images first, and null
			// or empty paths are skipped below.
			cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
			                            MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cur != null && cur.moveToNext()) {
				String pathname = cur.getString(0);
				if (!TextUtils.isEmpty(pathname)) {
					PhotoItem item = new PhotoItem();
					item.path = pathname;
					list.add(item);
					// put into folders
					String parent = new File(pathname).getParent();
					// Groups by parent directory, e.g. /a/b/x.jpg and /a/b/y.jpg share the key
					// /a/b.
					List folderList = (List) folderMap.get(parent);
					if (folderList == null) {
						folderList = new ArrayList();
						folderMap.put(parent, folderList);
					}
					folderList.add(item);
				}
			}
			this.allItems.clear();
			this.allItems.addAll(list);
			this.folderMap.clear();
			this.folderMap.putAll(folderMap);
		} catch(Throwable th) {
			th.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Posted even when the query failed, so the screen is refreshed either way.
		LauncherApplication.post(new PhotoPickRefresher(this));
	}

	// Replaces the grid contents with the given items and tells the adapter to redraw.
	void updateItems(List items) {
		displayItems.clear();
		displayItems.addAll(items);
		this.photoAdapter.notifyDataSetChanged();
	}

	@Override public void onItemClick(AdapterView parent, View view, int index, long id) {
		// toggle the check mark of the item and update the selected count.
		PhotoItem item = (PhotoItem) displayItems.get(index);
		PhotoItemView itemView = (PhotoItemView) view;
		// Membership uses List.contains, so toggling relies on PhotoItem equality; a second tap on
		// the same item removes it.
		if (selectedItems.contains(item)) {
			selectedItems.remove(item);
			itemView.setChecked(false);
		} else {
			selectedItems.add(item);
			itemView.setChecked(true);
		}
		updateTitle();
	}

	private void updateTitle() {
		int imageCount = selectedItems.size();
		toolbarView.setTitle(getResources().getString(R.string.image_manage_selected, imageCount));
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// selectedItems is passed as is, together with the request code read in onCreate.
			EventBus.getDefault().post(new ListPageHolder(selectedItems, requestCode));
			this.finish();
			break;
		case R.id.bt_back:
			// Back finishes after a 300 ms delay and posts no selection.
			LauncherApplication.postDelayed(new PhotoPickFinisher(this),300) ;
			break;

		default:
			break;
		}
	}

	// Grid cell: a square centre-cropped thumbnail with a check overlay at the top right.
	public class PhotoItemView extends FrameLayout {

		ImageView thumbnailView, checkView;

		public PhotoItemView(Context context) {
			super(context);
			// thumbnail: centered, crop
			this.thumbnailView = new ImageView(context);
			this.thumbnailView.setScaleType(ScaleType.CENTER_CROP);
			this.thumbnailView.setMaxWidth(thumbWidth);
			this.thumbnailView.setMaxHeight(thumbHeight);
			// Both sides use thumbWidth, matching the square cell.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
			addView(thumbnailView, lp);
			// checked view.
			this.checkView = new ImageView(context);
			this.checkView.setScaleType(ScaleType.FIT_CENTER);
			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
			// Keeps the check mark 6 dp from the top and right edges of the cell.
			lp.rightMargin = lp.topMargin = CommonUtils.dpToPxInt(6);
			addView(checkView, lp);
		}

		public void setChecked(boolean checked) {
			if (checked) {
				this.checkView.setImageResource(R.drawable.checked);
			} else {
				// Clearing the bitmap hides the check mark.
				this.checkView.setImageBitmap(null);
			}
		}

	}

}
