/*
 * Lets the user pick photos from the device, album by album, and hands them to ImageTaskQueue for
 * encryption into a chosen folder. onCreate picks the target folder and asks for storage
 * permission before PhotoLoader fills the album and photo lists; clicks then switch albums or
 * toggle selection, and every change refreshes the title and OK button together. The album list
 * and the photo grid share the screen: albumList being visible means album mode, which changes the
 * title, the OK button and what Back does. The albumLoading flag blocks clicks and Back while a
 * delayed album switch is pending.
 */
package com.jb.safebox.main.imagemanager.pick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.main.imagemanager.view.AlbumChooseLayer;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.BitmapUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends LauncherBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Layer.LayerFactory {

    private ViewLayerManager layerManager;

    /**
     * Static, so the last target folder is remembered for later instances of this screen while the
     * process lives; set when OK is pressed.
     */
    private static long lastFolderId = -1;

    public ImageFolder selectedFolder;

    /**
     * Matches the cell size of PhotoItemView so the placeholder fills a cell.
     */
    private int thumbSize = NetworkUtils.getScreenWidth() / 3;

    GridView photoGrid;
    ListView albumList;

    List<Photo> photos = new ArrayList<Photo>();
    List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
    List<Photo> selectedPhotos = new ArrayList<Photo>();

    /**
     * Grey square of thumbSize with the not-found image centred on it, shown while a thumbnail
     * loads.
     */
    private Drawable placeholderDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(),
            BitmapUtils.createCenteredBitmap(0xffbdbdbd,
                    BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.drawable.img_not_found),
                    thumbSize));

    private BaseAdapter photoAdapter = new PhotoGridAdapter(this);

    BaseAdapter albumAdapter;
    DisplayImageOptions displayOptions;

    private int requestCode;
    private String requestEntry;

    TextView albumChooseText;

    private ToolbarView toolbarView;
    private View albumChooseView;
    private View okButton;

    /**
     * True from an album click until the delayed LoadAlbumTask runs; while set, grid clicks and
     * Back are ignored.
     */
    boolean albumLoading = false;

    {
        // Runs after the field initializers above it, so placeholderDrawable is already built when
        // the options take it; thumbnails are cached in memory only, never on disk.
        albumAdapter = new AlbumListAdapter(this);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra("BUNDLE_REQUEST_CODE", 0);
        requestEntry = getIntent().getStringExtra("BUNDLE_REQUEST_ENTRY");
        final long folderId = getIntent().getLongExtra("BUNDLE_SELECTED_FOLDER", -1);
        // Folder choice order: the id passed in the intent, then the folder used last time, then
        // the first folder in the store's list (highest _sid); ids of 0 or less are ignored.
        if (folderId > 0) {
            selectedFolder = AppDataManager.getInstance().getImageFolderManager().findFolderById(folderId);
        } else if (lastFolderId > 0) {
            selectedFolder = AppDataManager.getInstance().getImageFolderManager().findFolderById(lastFolderId);
        }
        // With no folders at all selectedFolder stays null and the album button shows the
        // new-folder title.
        if (selectedFolder == null && AppDataManager.getInstance().getImageFolderManager().getFolders().size() > 0) {
            selectedFolder = (ImageFolder) AppDataManager.getInstance().getImageFolderManager().getFolders().get(0);
        }
        setContentView(R.layout.activity_photo_pick);
        layerManager = new ViewLayerManager();
        layerManager.init((ViewGroup) findViewById(R.id.root_view), this);
        photoGrid = (GridView) findViewById(R.id.grid);
        albumList = (ListView) findViewById(R.id.list_gallery);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(this);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(this);

        albumChooseView = findViewById(R.id.album_choose);
        albumChooseView.setOnClickListener(this);
        albumChooseText = (TextView) findViewById(R.id.album_choose_text);

        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        toolbarView = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolbarView.setBtBack(this);

        if (selectedFolder != null) {
            albumChooseText.setText(selectedFolder.getDisplayName());
        }else{
            albumChooseText.setText(R.string.new_image_folder_title);
        }

        updateTitle();
        updateOkButton();
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // Photos load at once when no runtime permission is needed or it is already granted;
        // otherwise loading waits for onRequestPermissionsResult, which checks the same request
        // code 0.
        if (NetworkUtils.needsRuntimePermission && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            loadPhotos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request leaves the lists empty; nothing asks again here.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    public void loadPhotos() {
        new PhotoLoader(this).load(getApplicationContext());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Ignores every click while an album switch is pending.
        if (albumLoading) return;
        if (parent == photoGrid) {
            Photo photo = photos.get(position);
            PhotoItemView photoItemView = (PhotoItemView) view;
            if (selectedPhotos.contains(photo)) {
                selectedPhotos.remove(photo);
                photoItemView.setChecked(false);
            } else {
                selectedPhotos.add(photo);
                photoItemView.setChecked(true);
            }
            updateTitle();
            updateOkButton();
        } else {
            // Album row clicked: the grid gets a copy of that album's photos at once, and the rest
            // of the switch runs after DELAY_MS in LoadAlbumTask.
            photos.clear();
            photos.addAll(this.albums.get(position).photos);
            this.photoAdapter.notifyDataSetChanged();
            this.albumLoading = true;
            LauncherApplication.postDelayed(new LoadAlbumTask(this), NetworkUtils.DELAY_MS);
        }

    }

    /**
     * Album mode, or no selection, shows the plain add title; otherwise the title carries the
     * count, e.g. 3 selected photos. The check-all button is hidden in album mode.
     */
    final void updateTitle() {
        final boolean album = albumList.getVisibility() == View.VISIBLE;
        if (album || (selectedPhotos.size() == 0)) {
            toolbarView.setTitle(R.string.image_manager_add_title);
        } else {
            toolbarView.setTitle(getResources().getString(R.string.image_manage_selected, selectedPhotos.size()));
        }
        if (album) {
            toolbarView.setBtCheckAll(null);
        } else {
            // When everything is selected the button offers uncheck-all; note 0 photos with 0
            // selected also counts as all selected.
            if (selectedPhotos.size() == photos.size()) {
                toolbarView.setBtUnCheckAll(this);
            }else{
                toolbarView.setBtCheckAll(this);
            }
        }
    }

    /**
     * The OK background is shown only in photo mode with at least one selection; the button itself
     * is greyed and disabled whenever nothing is selected, whatever the mode.
     */
    final void updateOkButton() {
        View okBg = findViewById(R.id.ok_bg);
        int photoCount = selectedPhotos.size();
        final boolean album = albumList.getVisibility() == View.VISIBLE;
        if (album || photoCount == 0) {
            okBg.setVisibility(View.INVISIBLE);
        } else {
            okBg.setVisibility(View.VISIBLE);
        }

        // SRC_ATOP tints the background grey while keeping its shape; the filter is cleared as
        // soon as one photo is picked.
        final Drawable bg = okButton.getBackground();
        if (photoCount > 0) {
            bg.clearColorFilter();
        }else{
            bg.setColorFilter(0xff4f4f4f, PorterDuff.Mode.SRC_ATOP);
        }
        okButton.invalidate();
        okButton.setEnabled(photoCount > 0);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.ok){
            // A non-VIP user may hold at most 50 images: with 45 stored and 6 selected, 51 > 50,
            // so the limit dialog is flagged and LauncherActivity opened instead of encrypting;
            // otherwise the selection is encrypted into selectedFolder.
            if (!VipManager.getInstance(getApplicationContext()).isVip() && (selectedPhotos.size() + AppDataManager.getInstance().getImageFolderManager().countImages() > 50)) {
                VipManager.setDiscountShowLimitDialog(this,true);
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.putExtra("bundle_show_image_encrypt", true);
                startActivity(intent);
            } else {
                ImageTaskQueue.encryptImagesToFolder(selectedPhotos, selectedFolder);
            }
            // Runs in both branches, so the folder is remembered and the event tracked before the
            // screen closes.
            if (selectedFolder != null) {
                lastFolderId = selectedFolder.getId();
            }
            StatisticsManager.getInstance().trackEvent("pic_encrypt_cli", new String[]{"", "", requestEntry});
            finish();
        }else if(id==R.id.album_choose){
            Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
            callback.data = new PickAlbumChooseListener(this);
            // Opens the album-choose layer, passing the listener through the callback's data.
            layerManager.showLayerWith(R.id.layer_album_choose, callback);
            StatisticsManager.getInstance().trackEvent("c000_ablum_choose_defaul", new String[0]);
        }else if(id==R.id.bt_check_all){
            // Toggle: if every photo is selected the selection is cleared, otherwise it is
            // replaced by all photos; the adapter is refreshed so every cell redraws its check
            // mark.
            if (selectedPhotos.size() == photos.size()) {
                selectedPhotos.clear();
            }else{
                selectedPhotos.clear();
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
            updateTitle();
            updateOkButton();
        }else if(id==R.id.bt_back){
            // Back from the toolbar is posted with a delay and handled by BackTask, not by
            // onBackPressed.
            LauncherApplication.postDelayed(new BackTask(this), NetworkUtils.DELAY_MS);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: ignored while an album loads, then given to an open
        // layer, then it leaves the screen from album mode; in photo mode it first clears a
        // selection and only then returns to the album list.
        if (albumLoading) return;
        if (layerManager.dispatchKey(KeyEvent.KEYCODE_BACK)) return;
        if (albumList.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            if (selectedPhotos.size() > 0) {
                selectedPhotos.clear();
                photoAdapter.notifyDataSetChanged();
            } else {
                albumList.setVisibility(View.VISIBLE);
                photoGrid.setVisibility(View.GONE);
            }
            updateOkButton();
            updateTitle();
        }
    }

    @Override
    public Layer createLayer(int layerId) {
        // Only the album-choose layer is built here, with 90 dp bottom padding; any other id
        // returns null.
        switch (layerId) {
            case R.id.layer_album_choose:
                AlbumChooseLayer layer = new AlbumChooseLayer(this);
                layer.setPadding(0, 0, 0, CommonUtils.dpToPxInt(90));
                return layer;
        }
        return null;
    }

}
