/*
 * Backs the image grid for one folder. items is a snapshot of the folder's images, taken at
 * construction and again on each reloadItems call. selectedItems tracks the images checked while
 * selection mode is on. Every change to the mode or to the selection calls notifyDataSetChanged,
 * so getView redraws the check marks from that state.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {

  private ImageFolder folder;
  /**
   * This list belongs to the adapter and is filled by copying the folder's images in reloadItems.
   */
  private List<ImageItem> items = new ArrayList<ImageItem>();

  private boolean selectionMode = false;
  private List<ImageItem> selectedItems = new ArrayList<ImageItem>();

  public ImageListAdapter(ImageFolder folder) {
    this.folder = folder;
    reloadItems();
  }

  public boolean isSelectionMode() {
    return selectionMode;
  }

  public void setSelectionMode(boolean selectionMode) {
    this.selectionMode = selectionMode;
    // Entering and leaving the mode both start from an empty selection.
    selectedItems.clear();
    notifyDataSetChanged();
  }

  public void toggleSelection(ImageItem item) {
    // Membership uses ImageItem's equals, so tapping the same image twice leaves it unselected.
    if (selectedItems.contains(item)) {
      selectedItems.remove(item);
    } else {
      selectedItems.add(item);
    }
    notifyDataSetChanged();
  }

  public void selectAll() {
    selectedItems.clear();
    selectedItems.addAll(items);
    notifyDataSetChanged();
  }

  public void clearSelection() {
    selectedItems.clear();
    notifyDataSetChanged();
  }

  public boolean isAllSelected() {
    // Compares counts only. With 3 images and 3 selected this is true, and an empty folder with
    // nothing selected also gives true.
    return selectedItems.size() == items.size();
  }

  // true when nothing is selected
  public boolean isSelectionEmpty() {
    return selectedItems.size() == 0;
  }

  public List<ImageItem> getSelectedItems() {
    // Returns a copy, so callers keep their list after the selection is cleared.
    return new ArrayList<ImageItem>(selectedItems);
  }

  public void reloadItems() {
    items.clear();
    // A null folder, or a folder with null or no images, leaves the grid empty.
    if (folder != null) {
      if (folder.images != null && folder.images.size() > 0) {
        items.addAll(folder.images);
      }
    }
    notifyDataSetChanged();
  }

  public ImageFolder getFolder() {
    return folder;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View cell = convertView;
    if (cell == null) {
      cell = new ImageItemCell(parent.getContext());
    }
    ImageItem item = items.get(position);
    ImageItemCell cellHolder = (ImageItemCell) cell;
    cellHolder.bind(item);
    // The check icon is hidden outside selection mode, so its checked state is set only while the
    // mode is on.
    cellHolder.setCheckVisible(selectionMode);
    if (selectionMode) {
      cellHolder.setChecked(selectedItems.contains(item));
    }
    return cell;
  }

  class ImageItemCell extends FrameLayout {

    private ImageItemView itemView;
    private ImageView checkIcon;

    public ImageItemCell(Context context) {
      super(context);
      itemView = new ImageItemView(context);
      addView(itemView);
      checkIcon = new ImageView(context);
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Places the check icon at the top right corner with 6 dp of margin.
      lp.gravity = Gravity.RIGHT;
      lp.topMargin = lp.rightMargin = CommonUtils.dpToPxInt(6);
      addView(checkIcon, lp);
    }

    public void bind(ImageItem item) {
      itemView.setInfo(item);
    }

    public void setChecked(boolean checked) {
      if (checked) {
        checkIcon.setImageResource(R.drawable.checked);
      } else {
        // An unchecked cell shows no drawable at all rather than an unchecked icon.
        checkIcon.setImageDrawable(null);
      }
    }

    public void setCheckVisible(boolean isVisible) {
      checkIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }
}
