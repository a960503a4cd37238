/*
 * Vertical cell showing one image folder: a square thumbnail, a thin shadow strip, and a row with
 * the folder name and an info icon. setInfo() stores the folder, and refresh() picks the picture.
 * Ordinary folders (type 0) show their first image, while the known special types show a built-in
 * icon on a colored fill. Tapping the name row opens the folder info layer with this folder as its
 * data. setTinyMode() switches between the normal row and a smaller centered name with no icon and
 * no click; setPreview() sets a picture and name directly without a folder.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

public class ImageFolderView extends LinearLayout implements View.OnClickListener {

    /**
     * Pixel sizes are computed once when the class loads, from the display density at that time.
     */
    private static final int iconSize = CommonUtils.dpToPxInt(20);
    private static final int itemHeight = CommonUtils.dpToPxInt(48);
    private static final int tinyHeight = CommonUtils.dpToPxInt(36);
    private static final int padding = CommonUtils.dpToPxInt(8);
    private ImageItemView thumbnailView;
    private TextView nameText;
    private ImageView infoIcon;
    private View shadow;
    private LinearLayout infoRow;

    private ImageFolder folder;

    public ImageFolderView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    public ImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.click_bg_null);

        // image item
        {
            thumbnailView = new ImageItemView(getContext());
            // ImageItemView turns a non-exact height into its width, so the thumbnail comes out
            // square.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(thumbnailView, lp);
        }

        // shadow
        {
            shadow = new View(getContext());
            shadow.setBackgroundResource(R.drawable.folder_bottom_shadow);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPxInt(8));
            params.leftMargin = params.rightMargin = CommonUtils.dpToPxInt(2);
            addView(shadow, params);
        }

        // info row
        {
            infoRow = new LinearLayout(getContext());
            // The name and icon sit side by side.
            infoRow.setOrientation(LinearLayout.HORIZONTAL);
            infoRow.setOnClickListener(this);
            infoRow.setBackgroundResource(R.drawable.click_bg_rect_black);

            nameText = new TextView(getContext());
            nameText.setTextColor(Color.BLACK);
            nameText.setTextSize(16);
            nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            nameText.setSingleLine();
            // A width of 0 with weight 1 gives the name all the space the icon leaves.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, itemHeight);
            textParams.leftMargin = padding;
            textParams.weight = 1;
            infoRow.addView(nameText, textParams);

            infoIcon = new ImageView(getContext());
            infoIcon.setImageResource(R.drawable.folder_info);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(iconSize,
                    iconSize);
            // This margin is 5 raw pixels, not converted from dp like the other sizes.
            infoParams.leftMargin = 5;
            infoParams.gravity = Gravity.CENTER_VERTICAL;
            infoRow.addView(infoIcon, infoParams);

            addView(infoRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

    }

    public void setFolderNameVisible(int visible) {
        // Takes a View visibility constant such as GONE, which is what ImageFolderInfoLayer passes
        // to hide the row.
        infoRow.setVisibility(visible);
    }

    public void setTinyMode(boolean tiny) {
        // The current layout params are edited in place and set back at the end, which makes the
        // new sizes take effect in layout.
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) nameText
                .getLayoutParams();
        LinearLayout.LayoutParams shadowParams = (LinearLayout.LayoutParams) shadow
                .getLayoutParams();
        if (tiny) {
            textParams.leftMargin = 0;
            shadowParams.height = CommonUtils.dpToPxInt(4);
            textParams.height = tinyHeight;
            nameText.setTextSize(14);
            nameText.setGravity(Gravity.CENTER);
            infoIcon.setVisibility(View.GONE);
            infoIcon.setImageResource(R.drawable.folder_edit);
            // A tap on the name picks the cell like the rest of it, rather than opening the info
            // layer.
            infoRow.setClickable(false);
        } else {
            textParams.leftMargin = padding;
            textParams.height = itemHeight;
            shadowParams.height = CommonUtils.dpToPxInt(8);
            nameText.setTextSize(16);
            nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            infoIcon.setVisibility(View.VISIBLE);
            infoIcon.setImageResource(R.drawable.folder_info);
            infoRow.setClickable(true);
        }
        nameText.setLayoutParams(textParams);
        shadow.setLayoutParams(shadowParams);
    }

    public void setInfo(ImageFolder folder) {
        this.folder = folder;
        refresh();
    }

    public void setPreview(Bitmap bitmap, String folderName) {
        // Leaves the stored folder untouched, so a tap on the row still opens the info layer for
        // the last folder given to setInfo.
        thumbnailView.setBitmap(bitmap);
        nameText.setText(folderName);
    }

    private void refresh() {
        nameText.setText(folder.getDisplayName());
        // Type 0 is an ordinary folder: its first image, or null when it has none, is loaded as
        // the thumbnail. Fill 0 removes any colored background left over from an earlier special
        // type.
        if (folder.type == 0) {
            ImageItem item = null;
            if (folder.images.size() > 0) {
                item = (ImageItem) folder.images.get(0);
            }
            thumbnailView.setInfo(item);
            thumbnailView.setFillBackground(0);
        } else {
            applyFolderType(folder.type);
        }
    }

    private void applyFolderType(int type) {
        // Unknown types leave resId at 0, so the thumbnail keeps whatever it showed before.
        int resId = 0;
        int bgRes = 0;
        switch (folder.type) {
            case 100:
                resId = R.drawable.folder_type_private;
                bgRes = R.color.folder_type_private;
                break;
            case 101:
                resId = R.drawable.folder_type_identity;
                bgRes = R.color.folder_type_identity;
                break;
            case 102:
                resId = R.drawable.folder_type_health;
                bgRes = R.color.folder_type_health;
                break;
            case 103:
                resId = R.drawable.folder_type_live;
                bgRes = R.color.folder_type_live;
        }
        if (resId != 0) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
            // setBitmap resets any pending image item before the icon is set, and the matching
            // color then fills behind it.
            thumbnailView.setBitmap(b);
            thumbnailView.setFillBackground(getResources().getColor(bgRes));
        }
    }

    @Override
    public void onClick(View v) {
        // The info layer reads this folder back from callback.data in its show().
        Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
        callback.data = folder;
        ViewLayerManager.getInstance().showLayerWith(R.id.layer_folder_info, callback);
    }

}
