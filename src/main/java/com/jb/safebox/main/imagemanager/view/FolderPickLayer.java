/*
 * A modal picker on a dimmed full-screen layer: a white panel anchored to the bottom holds a title
 * and an auto-fit grid of folders. show() takes a FolderPickListener from the callback data. It
 * puts a blank placeholder at position 0, loads a new-folder icon, and adds the AppDataManager
 * folders that the listener's filter accepts. A click at position 0 reports null and any other
 * position reports that folder; either way the layer then closes through the ViewLayerManager.
 * onMeasure caps the panel at three quarters of this layer's height, and a touch above the panel
 * closes it.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.imagemanager.db.ImageFolder;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewAnimations;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.List;

/** 目录选择列表弹入层 */
public class FolderPickLayer extends FrameLayout implements AdapterView.OnItemClickListener, Layer
{
	public FolderPickLayer( Context context )
	{
		super( context );
		// Translucent black, so the screen behind shows dimmed around the panel.
		setBackgroundColor( 0xa8000000 );
		initView();
	}
	
	private void initView()
	{
		// The 10dp spacing and 94dp minimum column width feed the auto-fit column count.
		int hspace = CommonUtils.dpToPxInt( 10 );
		int vspace = CommonUtils.dpToPxInt( 10 );
		int lineWidth = CommonUtils.dpToPxInt( 94 );
		
		LinearLayout content = new LinearLayout( getContext() );
		content.setBackgroundColor( 0xffffffff );
		content.setOrientation( LinearLayout.VERTICAL );
		
		TextView text = new TextView( getContext() );
		text.setGravity( Gravity.CENTER_VERTICAL );
		text.setText( R.string.folder_pick_move_to_album );
		text.setTextSize( 14 );
		text.setTextColor( 0xff797d81 );
		// The title row has a fixed 50dp height.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, CommonUtils.dpToPxInt( 50 ) );
		textParams.leftMargin = CommonUtils.dpToPxInt( 24 );
		content.addView( text, textParams );
		
		gridView = new GridView( getContext() );
		gridView.setColumnWidth( lineWidth );
		gridView.setStretchMode( GridView.STRETCH_COLUMN_WIDTH );
		gridView.setHorizontalSpacing( hspace );
		gridView.setVerticalSpacing( vspace );
		// As many 94dp columns as fit, stretched to fill the row.
		gridView.setNumColumns( GridView.AUTO_FIT );
		gridView.setAdapter( adapter );
		// A transparent selector, so a pressed cell shows no highlight from the grid itself.
		gridView.setSelector( new ColorDrawable( 0x00000000 ) );
		gridView.setPadding( CommonUtils.dpToPxInt( 18 ), 0, CommonUtils.dpToPxInt( 18 ), CommonUtils.dpToPxInt( 24 ) );
		gridView.setOnItemClickListener( this );
		gridView.setScrollBarStyle( GridView.SCROLLBARS_OUTSIDE_OVERLAY );
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		content.addView( gridView, gridParams );
		
		// BOTTOM gravity puts the panel's bottom at this layer's bottom, so the only empty area is
		// above it.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM );
		addView( content, contentParams );
	}
	
	private GridView gridView;
	
	@Override
	public void show( Layer.LayerAnimationCallback callback )
	{
		// Non-FolderPickListener data throws ClassCastException here. Null data leaves listener
		// null, and then every folder is added.
		listener = (FolderPickListener)callback.data;
		
		folders.clear();
		// 第一项用于新建专辑
		ImageFolder newAlbumPlaceholder = new ImageFolder();
		// The placeholder must stay at index 0, because onItemClick maps position 0 to a null
		// selection.
		folders.add( newAlbumPlaceholder );
		// Decoded again on every show and kept in newFolderIcon.
		newFolderIcon = BitmapFactory.decodeResource( getResources(), R.drawable.folder_new );
		List< ImageFolder > allFolders = AppDataManager.getInstance().getImageFolderManager().getFolders();
		if( null != allFolders && allFolders.size() > 0 )
		{
			for( ImageFolder folder : allFolders )
			{
					if( null == listener )
					{
						folders.add( folder );
					}
					else
					{
						if( listener.filter( folder ) )
							folders.add( folder );
					}
				
			}
		}
		// Called after the list is fully rebuilt, so the grid never binds a half-filled list.
		adapter.notifyDataSetChanged();
		
		// 显示列表内容
		AnimationSet animation = ViewAnimations.fadeSlide( true, 0, CommonUtils.dpToPxInt( 30 ), 200 );
		startAnimation( animation );
	}

	@Override
	public boolean hide( Layer.LayerAnimationCallback callback )
	{
		// There is no re-entry guard here, so each call shows the protect layer and starts a new
		// hide animation.
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager( this );
		layerManager.showLayer( R.id.layer_protect );
		// 动画隐藏列表
		AnimationSet animation = ViewAnimations.fadeSlide( false, 0, CommonUtils.dpToPxInt( 30 ), 200 );
		animation.setAnimationListener( new FolderPickAnimListener(this, layerManager) );
		startAnimation( animation );
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		ViewLayerManager layerManager = ViewLayerManager.obtainLayerManager( this );
		layerManager.hideLayer( R.id.layer_folder_pick );
		return true;
	}

	@Override
	public boolean onMenuPressed()
	{
		return false;
	}

	@Override
	public boolean onHomePressed()
	{
		return false;
	}

	public boolean isCancelable()
	{
		return true;
	}

	public boolean isModal()
	{
		return true;
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		// The placeholder row reports null. Positions from 1 up report the matching entry in
		// folders.
		ImageFolder selected = null;
		if( position > 0 )
			selected = folders.get( position );
		// With no listener, the click only closes the layer and records the event.
		if( null != listener )
			listener.onFolderSelected( selected );
		onBackPressed();
		StatisticsManager.getInstance().trackEvent( "pic_panel_content_cli", new String[0] );
	}
	
	
	private BaseAdapter adapter = new FolderPickAdapter(this);

	public static abstract class FolderPickListener
	{
		public abstract void onFolderSelected( ImageFolder folder );
		public boolean filter( ImageFolder folder )
		{ return true; }
	}
	private FolderPickListener listener;
	Bitmap newFolderIcon = null;
	List< ImageFolder > folders = new ArrayList< ImageFolder >();

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			// Only presses above the panel close the layer. All touches are consumed, so nothing
			// behind the overlay gets them.
			if( event.getY() < getChildAt( 0 ).getTop() )
				onBackPressed();
		}
		return true;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int height = MeasureSpec.getSize( heightMeasureSpec );
		int width = MeasureSpec.getSize( widthMeasureSpec );
		// The panel may take at most 75% of the height. For a 1600px tall layer the panel is
		// measured with AT_MOST 1200px, and its width uses the incoming spec unchanged.
		getChildAt( 0 ).measure( widthMeasureSpec, MeasureSpec.makeMeasureSpec( (int)( height * 0.75f ), MeasureSpec.AT_MOST ) );
		// The layer itself always takes the full size given by the specs, whatever their mode.
		setMeasuredDimension( width, height );
	}
}
