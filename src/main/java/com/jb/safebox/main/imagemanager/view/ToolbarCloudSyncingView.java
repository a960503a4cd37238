/*
 * Draws a cloud icon with a smaller sync icon centred on it, and spins the sync icon while files
 * ending in .gosafebox are uploading. Upload-start events arrive on a background thread and
 * upload-finish events on the main thread. Both update a synchronized list of names in progress. A
 * change between an empty and a non-empty list is posted to the UI thread through
 * CloudSyncSpinnerUpdater. While rotating is set, draw advances the angle from elapsed animation
 * time.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolbarCloudSyncingView extends FrameLayout {
    private ImageView cloudIcon;
    private Drawable syncIcon;
    /**
     * draw reads rotating, and clears it itself once syncing is false and a full turn is done.
     */
    boolean syncing = false;
    boolean rotating = false;
    float rotation = 0;
    
    /**
     * -1 means no rotating frame has been timed yet, so the first such frame adds no rotation.
     */
    private long animStartTime = -1;
    /**
     * Synchronized because the start handler runs on a background thread and the finish handler on
     * the main thread.
     */
    private List uploadingFiles = Collections.synchronizedList(new ArrayList());
    
    public ToolbarCloudSyncingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cloudIcon = new ImageView(context);
        cloudIcon.setImageResource(R.drawable.setting_cloud_cloud);
        cloudIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cloudIcon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        syncIcon = getResources().getDrawable(R.drawable.setting_cloud_sync);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (rotating) {
            // Invalidating on each rotating frame keeps draw being called until the rotation
            // stops.
            invalidate();
            
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (animStartTime == -1) {
                animStartTime = now;
            }
            
            long interval = now - animStartTime;
            animStartTime = now;

            // Advances 90 degrees per second of elapsed time; a 16 ms frame adds 1.44 degrees.
            rotation = rotation + interval * 0.001f * 90;
            // The rotation stops only after syncing ends and the angle reaches 360, where it is
            // clamped so the icon rests upright; while syncing continues the angle keeps growing
            // past 360.
            if (!syncing && rotation >= 360) {
                rotation = 360;
                rotating = false;
                animStartTime = -1;
            }

            canvas.save();
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
            syncIcon.draw(canvas);
            canvas.restore();
        } else {
            syncIcon.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The sync icon is drawn at 40% of its intrinsic size, centred. For example, a 60 px wide
        // icon in a 100 px view gives a half width of 12 and horizontal bounds 38 to 62.
        float scale = 0.4f;
        int halfWidth = (int)(syncIcon.getIntrinsicWidth() * scale / 2f);
        int halfHeight = (int)(syncIcon.getIntrinsicHeight() * scale / 2f);
        syncIcon.setBounds(getWidth() / 2 - halfWidth, 
        		getHeight() / 2 - halfHeight, 
                halfWidth + getWidth() / 2, 
                halfHeight + getHeight() / 2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Clearing the list on both attach and detach starts each attachment with no uploads in
        // progress.
        uploadingFiles.clear();
        
        // The isRegistered guards make repeated attach or detach calls harmless to EventBus
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        
        uploadingFiles.clear();
    }
    
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventUploadProcess(EventMessages.ItemSelectedEvent event) {
        // Only position 1 counts as an upload start. Names must end in .gosafebox and duplicates
        // are ignored, with the check and the add done together under the list lock.
        if (event.position == 1) {
            String title = event.title;
            synchronized (uploadingFiles) {
                if (!TextUtils.isEmpty(title) && title.endsWith(".gosafebox")
                     && !uploadingFiles.contains(title)) {
                    uploadingFiles.add(title);
                    setSyncing(uploadingFiles.size() > 0);
                }
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadFinished(EventMessages.ItemLongPressEvent event) {
        // Mirrors the start handler: empty names and names not in the list are ignored.
        String title = event.title;
        synchronized (uploadingFiles) {
            if (!TextUtils.isEmpty(title) && title.endsWith(".gosafebox")
                    && uploadingFiles.contains(title)) {
                uploadingFiles.remove(title);
                setSyncing(uploadingFiles.size() > 0);
            }
        }
    }
    
    private void setSyncing(boolean syncingNow) {
        // Posts only when the new state differs from the syncing flag; post runs the update on the
        // UI thread, since the start handler runs on a background thread.
        if (syncingNow != syncing) {
            post(new CloudSyncSpinnerUpdater(this, syncingNow));
        }
    }


}
