/*
 * initViews wires the list, toolbar, path bar and OK button, then opens the start directory. Each
 * navigateTo replaces files, updates the path bar and refreshes the list. The OK button closes the
 * screen and posts an ErrorEvent over EventBus carrying the current path and request code.
 */
package com.jb.safebox.main.imagemanager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.EventMessages.ErrorEvent;
import com.jb.safebox.main.imagemanager.view.DirectoryPickPathView;
import com.jb.safebox.util.view.ToolbarView;
import com.jb.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Lets the user browse writable directories, starting at FileUtils.externalStoragePath, and confirm
 * one. The chosen path is sent out with the caller's request code.
 */
public class DirectoryPickActivity extends LauncherBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private File currentDir;
    private BaseAdapter adapter = new DirectoryListAdapter(this);
    private ListView listView;
    private ToolbarView toolbar;
    private DirectoryPickPathView pathView;
    /**
     * Package-visible so DirectoryListAdapter can read it; null when the directory could not be
     * listed.
     */
    File[] files;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_pick);
        // Defaults to -1 when the caller gives no code; ImageFullscreenActivity sends 1 and acts
        // only on events with code 1.
        requestCode = getIntent().getIntExtra("BUNDLE_REQUEST_CODE", -1);
        initViews();
    }

    protected void initViews()
    {
        listView = (ListView) findViewById(R.id.grid);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setBackgroundColor(Color.WHITE);

        toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
        toolbar.setBtBack(this);
        toolbar.setTitle(getString(R.string.directory_pick_title));

        pathView = (DirectoryPickPathView) findViewById(R.id.path);
        pathView.setActivity(this);

        findViewById(R.id.ok).setOnClickListener(this);

        navigateTo(new File(FileUtils.externalStoragePath));
    }

    public void navigateTo(File dir)
    {
        DirectoryFilter filter = new DirectoryFilter(this);

        currentDir = dir;
        // listFiles returns null for a non-directory or on an I/O error, and the adapter then
        // shows an empty list.
        files = dir.listFiles(filter);
        pathView.setPath(currentDir);

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Tapping a row descends into that directory.
        navigateTo(files[position]);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.ok)
        {
            finish();
            // The event is posted after finish is called, and subscribers registered elsewhere
            // still receive it.
            EventBus.getDefault().post(new ErrorEvent(currentDir.getPath(), requestCode));
        }
        else if(v.getId() == R.id.bt_back)
        {
            finish();
        }
    }
}
