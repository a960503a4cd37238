/*
 * Shows a sliding panel of details for one image folder, with rename, decrypt and delete actions.
 * show() takes the folder from the callback data and fills in the thumbnail, title and photo
 * count. It then fades the mask in and slides the container in; hide() runs the reverse, and
 * onFadeEnd() removes the view once the fade reaches 0. While the layer is attached it listens on
 * the default EventBus: a picked-directory event leads to a decrypt confirmation, and an update
 * for the same folder object redraws the data. The delete and decrypt confirmations are posted on
 * the bus as dialog events rather than shown here.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.DirectoryPickActivity;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.FrameLayoutBlackMask;
import com.jb.utils.AppUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageFolderInfoLayer extends FrameLayoutBlackMask implements View.OnClickListener, Layer {

    private ImageFolderView folderView;
    ImageFolder folder;

    public ImageFolderInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; setData depends on it being present.
        folderView = (ImageFolderView) findViewById(R.id.image);
    }

    @Override
    public void show(Layer.LayerAnimationCallback args) {
        // Listeners are attached again on every show, which only replaces the same listener each
        // time.
        findViewById(R.id.decryption).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.rename).setOnClickListener(this);

        // The caller must put an ImageFolder in args.data, as ImageFolderView.onClick does;
        // anything else fails the cast.
        ImageFolder folder = (ImageFolder) args.data;
        setData(folder);

        fadeIn();
        TranslateAnimation translateAnimation = ViewAnimations.slidePercent(true, 1, 200);
        findViewById(R.id.container).startAnimation(translateAnimation);
    }

    private void setData(ImageFolder folder) {
        this.folder = folder;
        folderView.setInfo(this.folder);
        // Hides the name row of the embedded folder view, since the title shows the name here and
        // a tap on that row would open this same layer again.
        folderView.setFolderNameVisible(View.GONE);
        TextView nums = (TextView) findViewById(R.id.summary);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(this.folder.getDisplayName());
        // A folder with 3 images shows 3 followed directly by the count string.
        nums.setText(this.folder.images.size() + getContext().getString(R.string.photo_info_count_photos));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing only while attached means the two event handlers below fire only in that
        // window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hide(Layer.LayerAnimationCallback args) {
        fadeOut();
        TranslateAnimation translateAnimation = ViewAnimations.slidePercent(false, 1,
                200);
        // setFillAfter keeps the container at its slid-out position once the animation ends, so it
        // does not jump back while the mask is still fading.
        translateAnimation.setFillAfter(true);
        findViewById(R.id.container).startAnimation(translateAnimation);
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here; the layer is closed through the layer manager by its id.
        ViewLayerManager.getInstance().hideLayer(R.id.layer_folder_info);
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

    public boolean isInterceptingTouch() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename:
                // The protect layer is shown first, and the rename work is posted 200 ms later on
                // this view's handler.
                ViewLayerManager.getInstance().showLayer(R.id.layer_protect);
                postDelayed(new FolderRenameRunnable(this), 200);
                break;
            case R.id.decryption:
                Intent intent = new Intent(getContext(), DirectoryPickActivity.class);
                // Request code 0 here matches the code 0 that onEventDirectoryPicked waits for.
                intent.putExtra("BUNDLE_REQUEST_CODE", 0);
                AppUtils.startActivitySafely(getContext(), intent);
                break;
            case R.id.delete:
                confirmDelete();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                View container = getChildAt(0);
                // A tap above the top of the first child counts as a tap on the mask and closes
                // the layer, while taps lower down just break. Every touch is consumed by
                // returning true.
                if (container == null || y >= container.getTop())
                    break;

                onBackPressed();
                break;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDirectoryPicked(EventMessages.ErrorEvent ev) {
        // Only code 0 is handled, and the event message is passed on as the name for the decrypt
        // callback.
        if (ev.code == 0) {
            confirmDecrypt(ev.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFolderUpdate(EventMessages.ImageLoadEvent ev) {
        // This is a reference comparison: only an event carrying this exact folder object
        // refreshes the panel. The rename layer posts such an event after editing the folder in
        // place.
        if (ev.image == folder) {
            setData(folder);
        }
    }

    @Override
    public void onFadeEnd(int to) {
        // A target of 0 is taken as the end of the fade-out; other targets leave the view in
        // place.
        if (to == 0)
            ViewLayerManager.getInstance().dismissView(this);
    }

    private void confirmDecrypt(final String name) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setConfirmParams(getResources().getString(R.string.folder_info_decrypt_confirm),
                getResources().getString(R.string.folder_info_decrypt_confirm_des),
                getResources().getString(R.string.cancel_str), getResources().getString(R.string.ok_str),
                new DecryptPackCallback(this, confirmDialog, name));
        // The dialog is handed out as a view event to whatever shows dialogs, and its callback
        // holds this layer, the dialog and the picked name.
        EventBus.getDefault().post(new EventMessages.ViewEvent(confirmDialog));
    }

    private void confirmDelete() {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setConfirmParams(getResources().getString(R.string.folder_info_delete_confirm),
                getResources().getString(R.string.folder_info_delete_confirm_des),
                getResources().getString(R.string.cancel_str), getResources().getString(R.string.ok_str),
                new DeleteAlbumCallback(this, confirmDialog));
        EventBus.getDefault().post(new EventMessages.ViewEvent(confirmDialog));
    }
}
