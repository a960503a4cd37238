/*
 * A modal layer listing image folders at the bottom of the screen. show() takes an
 * AlbumChooseListener from the callback data and reloads the folders from AppDataManager, keeping
 * only those the listener's filter accepts. It then appends one blank ImageFolder as the last row,
 * which onItemClick turns into a new-folder dialog; any other row goes to the listener and closes
 * the layer through the ViewLayerManager. hide() runs a fade-slide out with a
 * LayerAnimationListener, and the dismissing flag stops a second hide from starting a second
 * animation.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.NewFolderDialog;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.List;

/** 专辑选择列表 */
public class AlbumChooseLayer extends RelativeLayout implements AdapterView.OnItemClickListener, Layer {

    public AlbumChooseLayer(Context context) {
        super(context);
        initView();
    }

    /**
     * The adapter field initializer has already run when the constructor calls this, so setAdapter
     * gets a non-null adapter.
     */
    private void initView() {

        listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.album_choose_background);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.click_bg_rect_black);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = CommonUtils.dpToPxInt(18);
        // Keeps the list against the bottom edge, with 18dp margins on the left and right.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(listView, layoutParams);
    }

    @Override
    public void show(Layer.LayerAnimationCallback showCallback) {
        // A callback whose data is not an AlbumChooseListener throws ClassCastException here. Null
        // data leaves listener null, and then every folder is listed.
        listener = (AlbumChooseListener) showCallback.data;
        // Cleared first so that showing the layer again does not duplicate rows.
        albums.clear();
        List<ImageFolder> allFolders = AppDataManager.getInstance().getImageFolderManager().getFolders();
        if (allFolders != null && allFolders.size() > 0) {
            for (ImageFolder folder : allFolders) {

                if (listener == null) {
                    albums.add(folder);
                } else {
                    if (listener.filter(folder)) {
                        albums.add(folder);
                    }
                }

            }
        }
        // 最后一项用于新建专辑
        ImageFolder newFolder = new ImageFolder();
        // This placeholder must stay the last entry, because onItemClick treats position size - 1
        // as the new-folder row.
        albums.add(newFolder);
        adapter.notifyDataSetChanged();

        // 显示列表内容
        AnimationSet animation = ViewAnimations.fadeSlide(true, 0, CommonUtils.dpToPxInt(30), 200);
        startAnimation(animation);
    }

    @Override
    public boolean hide(Layer.LayerAnimationCallback hideCallback) {
        // Once dismissing is true, later hide calls skip the animation and only return false.
        if (false == dismissing) {
            dismissing = true;
            ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
            layerManager.showLayer(R.id.layer_protect);
            // 动画隐藏列表
            AnimationSet animation = ViewAnimations.fadeSlide(false, 0, CommonUtils.dpToPxInt(30), 200);
            animation.setAnimationListener(new LayerAnimationListener(this, layerManager));
            startAnimation(animation);
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager(this);
        layerManager.hideLayer(R.id.layer_album_choose);
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return false;
    }

    @Override
    public boolean onHomePressed() {
        return false;
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isModal() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The last position is the placeholder from show. It opens the new-folder dialog instead
        // of selecting a folder.
        if (i == albums.size() - 1) {
            showNewFolderDialog();
        } else {
            ImageFolder selectedFolder = albums.get(i);
            if (listener != null) {
                listener.onAlbumSelected(selectedFolder);
            }
            // Tracked only for a real folder choice, not for the new-folder row.
            StatisticsManager.getInstance().trackEvent("c000_ablum_choose", new String[0]);
            // Closing goes through the same path as the back key.
            onBackPressed();
        }
    }

    private BaseAdapter adapter = new AlbumChooseAdapter(this);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press above or below the list's bounds, on the first child, closes the layer.
            // Returning true for every event keeps all touches from reaching the views underneath.
            if (event.getY() < getChildAt(0).getTop() || event.getY() > getChildAt(0).getBottom()) {
                onBackPressed();
            }
        }
        return true;
    }

    public void showNewFolderDialog() {
        NewFolderDialog dialog = new NewFolderDialog();
        // The callback gets both this layer and the dialog it belongs to.
        dialog.setListener(new NewAlbumCallback(this, dialog));
        dialog.show(getContext());
    }

    AlbumChooseListener listener;
    List<ImageFolder> albums = new ArrayList<ImageFolder>();
    private ListView listView;
    /**
     * Set by hide(). Nothing in this class clears it again.
     */
    boolean dismissing = false;

    public static abstract class AlbumChooseListener {
        public abstract void onAlbumSelected(ImageFolder fd);

        /**
         * The default filter accepts every folder. Subclasses override it to hide some folders
         * from the list.
         */
        public boolean filter(ImageFolder imageFolder) {
            return true;
        }

    }

}
