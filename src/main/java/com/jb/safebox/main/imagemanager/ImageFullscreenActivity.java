/*
 * Shows the images of one folder in a swipeable gallery, opened at the image whose id the intent
 * carries. initViews must run before loadFolder, because loadFolder fills the pager and toolbar
 * that initViews looks up. All toolbar and menu clicks go to onClick: rotate acts on the adapter,
 * while move, export and delete hand their work to ImageTaskQueue or to DirectoryPickActivity.
 * Results come back as EventBus events on the main thread. These events reload the pager, export
 * to a picked directory or toggle the toolbar. The folder picker and the menu are layers that
 * ViewLayerManager builds through createLayer.
 */
package com.jb.safebox.main.imagemanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.GalleryWidget.GalleryAdapter;
import com.GalleryWidget.GalleryViewPager;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.EventMessages.CancelEvent;
import com.jb.safebox.EventMessages.ErrorEvent;
import com.jb.safebox.EventMessages.RefreshEvent;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.main.imagemanager.view.FolderPickLayer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolBarMenuLayer;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.AppUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageFullscreenActivity extends LauncherBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, Layer.LayerFactory
{
    /**
     * Package-visible so MoveToFolderListener can read the current page.
     */
    GalleryViewPager viewPager;
    private ToolbarView toolbar;
    private GalleryAdapter pagerAdapter;
    /**
     * Set once in loadFolder. CancelEvent handling re-reads this same object's images list instead
     * of fetching the folder again, and MoveToFolderListener compares folders against it.
     */
    ImageFolder folder;
    private ViewLayerManager layers;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_manager_fullscreen_activity);
        initViews();
        loadFolder();
        // A screen that closed for want of an image takes no folder events.
        if (!isFinishing()) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadFolder()
    {
        // The extra holds the id of the tapped image despite its name, and the folder is found
        // through that image.
        long imageId = getIntent().getLongExtra("BUNDLE_FOLDER_ID", -1);
        ImageItem image = AppDataManager.getInstance().getImageFolderManager().findImageById(imageId);
        // An unknown image id closes the screen before any event registration.
        if(image == null)
        {
            finish();
            return;
        }
        folder = AppDataManager.getInstance().getImageFolderManager().findFolderById(image.folderId);
        // A missing or empty folder leaves nothing to show, so the screen closes.
        if(folder == null || folder.images.size() == 0)
        {
            finish();
            return;
        }
        pagerAdapter = new GalleryAdapter(getApplicationContext(), folder);
        viewPager.setAdapter(pagerAdapter);
        // Finds the tapped image in the folder's list so the pager opens on it.
        int index = folder.images.indexOf(image);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(this);
        // Keeps three pages on each side of the current one alive, so nearby images need no reload
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        toolbar.setTitle(image.name);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews()
    {
        container = (ViewGroup) findViewById(R.id.root_view);
        layers = new ViewLayerManager();
        // This activity is the LayerFactory, so the ids passed to showLayerWith reach createLayer.
        layers.init(container, this);

        viewPager = (GalleryViewPager) findViewById(R.id.view_pager);
        toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
        // Semi-transparent black, so the image shows through the toolbar.
        toolbar.setBackgroundColor(0xbb000000);
        toolbar.setBtMenu(this);
        toolbar.setBtBack(this);
        // The rotate button gets the bt_temp id that onClick handles.
        toolbar.setTempButton(this, R.drawable.rotate);
        toolbar.setTitleColor(Color.WHITE);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent;
        Layer.LayerAnimationCallback param;

        switch(view.getId())
        {
            case R.id.bt_back:
                // Finishing is delayed 300 ms through FinishRunnable instead of happening at once.
                LauncherApplication.postDelayed(new FinishRunnable(this), 300);
                break;

            case R.id.bt_temp:
                // Rotation is skipped while the pager reports itself busy.
                if(viewPager.isBusy())
                {
                    return;
                }
                pagerAdapter.rotate();
                StatisticsManager.getInstance().trackEvent("c000_pic_edit_rotate", new String[0]);
                break;

            case R.string.menu_move_to:
                param = new Layer.LayerAnimationCallback();
                // The listener is passed as the layer's data for the folder picker to use.
                param.data = new MoveToFolderListener(this);
                layers.showLayerWith(R.id.layer_folder_pick, param);
                StatisticsManager.getInstance().trackEvent("c000_pic_edit_move", new String[0]);
                break;

            case R.string.menu_decryption:
                intent = new Intent(getApplicationContext(), DirectoryPickActivity.class);
                // Request code 1 is the value onEventDirectoryPicked checks, so only exports
                // started here act on the picked path.
                intent.putExtra("BUNDLE_REQUEST_CODE", 1);
                AppUtils.startActivitySafely(getApplicationContext(), intent);
                StatisticsManager.getInstance().trackEvent("c000_pic_edit_export", new String[0]);
                break;

            case R.string.menu_delete:
                // Guards against a page index that lies past the end of a shrunken list.
                if(viewPager.getCurrentItem() < folder.images.size())
                {
                    ImageTaskQueue.deleteImage((ImageItem) folder.images.get(viewPager.getCurrentItem()));
                }
                StatisticsManager.getInstance().trackEvent("c000_pic_edit_delete", new String[0]);
                break;

            case R.id.bt_menu:
                param = new Layer.LayerAnimationCallback();
                ToolBarMenuLayer.MenuParam menuParam = new ToolBarMenuLayer.MenuParam();
                // The menu items are string ids, which is why onClick switches on R.string values
                // as well as view ids.
                menuParam.itemIds = new int[] {R.string.menu_move_to, R.string.menu_decryption, R.string.menu_delete};
                menuParam.computeTopMargin(toolbar, container);
                menuParam.listener = this;
                param.data = menuParam;
                layers.showLayerWith(R.id.layer_tool_menu, param);
                StatisticsManager.getInstance().trackEvent("c000_pic_edit_menu", new String[0]);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImageUpdate(CancelEvent event)
    {
        // Registration happens only after a successful loadFolder, so folder is set whenever this
        // runs. A folder that has been emptied closes the screen.
        if(folder.images.size() == 0)
        {
            finish();
        }
        else
        {
            int position = viewPager.getCurrentItem();
            if(pagerAdapter == null)
            {
                pagerAdapter = new GalleryAdapter(getApplicationContext(), folder);
            }
            else
            {
                // Reuses the adapter by pointing it at the folder again, then sets it on the pager
                // again so every page is rebuilt.
                pagerAdapter.setFolder(folder);
            }
            viewPager.setAdapter(pagerAdapter);
            // Clamps to the last page. On page 4 with 3 images left, min(4, 2) = 2.
            viewPager.setCurrentItem(Math.min(position, folder.images.size() - 1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDirectoryPicked(ErrorEvent event)
    {
        if(event.code == 1)
        {
            int index = viewPager.getCurrentItem();
            // Exports only the image on the current page; event.message carries the picked
            // directory path.
            ImageItem item = (ImageItem) folder.images.get(index);
            ArrayList<ImageItem> images = new ArrayList<ImageItem>();
            images.add(item);
            ImageTaskQueue.exportImages(images, event.message);
            StatisticsManager.getInstance().trackEvent("pic_decryp", new String[0]);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Open layers get the back key first; the activity closes only if no layer consumed it.
        if(!layers.dispatchKey(KeyEvent.KEYCODE_BACK))
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
    @Override
    public void onPageScrollStateChanged(int state){}

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the toolbar title on the name of the image in view.
        ImageItem image = (ImageItem) folder.images.get(position);
        toolbar.setTitle(image.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImageManagerFullScreenToolbarVisiblity(RefreshEvent event)
    {
        // Each RefreshEvent flips the toolbar between shown and hidden.
        animateToolbar(toolbar.getVisibility() != View.VISIBLE);
    }

    private void animateToolbar(boolean show)
    {
        Animation animation;
        if (show)
        {
            animation = ViewAnimations.slidePercent(true, -1.0F, 400);
        }
        else
        {
            animation = ViewAnimations.slidePercent(false, -1.0F, 400);
        }
        // Fill-after holds the slide's end position, and the visibility is set before the
        // animation starts.
        animation.setFillAfter(true);

        toolbar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        toolbar.startAnimation(animation);
    }

    @Override
    public Layer createLayer(int layerId)
    {
        if(layerId == R.id.layer_folder_pick)
        {
            return new FolderPickLayer(this);
        }
        else if(layerId == R.id.layer_tool_menu)
        {
            return new ToolBarMenuLayer(getApplicationContext());
        }
        // Other layer ids have no layer here.
        return null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The menu key goes to open layers first and reaches the default handling only if no layer
        // consumed it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            if(layers.dispatchKey(KeyEvent.KEYCODE_MENU))
            {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
