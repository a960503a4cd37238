package com.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.main.imagemanager.ImageLoader;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.utils.BitmapUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the full-screen viewer, one per image of a folder. Each page decodes its image through
 * ImageLoader (decrypting it, or fetching it from the cloud), a tap on a page posts RefreshEvent to
 * show or hide the viewer's toolbar, and rotate turns the page on screen by 90 degrees.
 */
public class GalleryAdapter extends PagerAdapter {

    private final Context context;
    private final List<ImageItem> images = new ArrayList<ImageItem>();
    private GalleryPage currentPage;

    public GalleryAdapter(Context context, ImageFolder folder) {
        this.context = context;
        setFolder(folder);
    }

    /**
     * Takes a copy of the folder's images: the folder's list changes on other threads, while a
     * pager needs a count that changes only with notifyDataSetChanged.
     */
    @SuppressWarnings("unchecked")
    public void setFolder(ImageFolder folder) {
        images.clear();
        images.addAll(folder.images);
        notifyDataSetChanged();
    }

    /**
     * Turns the page on screen by another 90 degrees.
     */
    public void rotate() {
        if (currentPage != null) {
            currentPage.rotate();
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryPage page = new GalleryPage(context);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.bind(images.get(position));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == currentPage) {
            currentPage = null;
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPage = (GalleryPage) object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are built again after the folder changed.
        return POSITION_NONE;
    }

    static class GalleryPage extends ImageView implements ImageLoader.ImageLoadCallback, View.OnClickListener {
        private ImageItem item;
        private Bitmap bitmap;
        private int degrees = 0;

        GalleryPage(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            setOnClickListener(this);
        }

        void bind(ImageItem item) {
            this.item = item;
            ImageLoader.getInstance().loadImage(item, this, true);
        }

        @Override
        public void onImageLoaded(final ImageItem loadedItem, final Bitmap loadedBitmap) {
            // Delivered on a loader thread, or at once from the cache.
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadedItem == item) {
                        bitmap = loadedBitmap;
                        show();
                    }
                }
            });
        }

        void rotate() {
            degrees = (degrees + 90) % 360;
            show();
        }

        private void show() {
            if (bitmap == null) {
                setImageBitmap(null);
            } else if (degrees == 0) {
                setImageBitmap(bitmap);
            } else {
                setImageBitmap(BitmapUtils.rotateBitmap(bitmap, degrees));
            }
        }

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new EventMessages.RefreshEvent());
        }
    }
}
