/*
 * A breadcrumb bar for a File path. rebuildPath splits the current path into segments from the
 * root down and fills one TextView per segment, reusing existing children, then trims any extras.
 * onLayout lines the segments up from the left when they fit, or from the right otherwise, so the
 * deepest segment stays visible and the left part is clipped. A tap passes the tapped segment's
 * File to the activity's navigateTo, but only after setActivity has been called.
 */
package com.jb.safebox.main.imagemanager.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.DirectoryPickActivity;
import com.jb.utils.CommonUtils;
import com.jb.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 目录选择路径预览 */
public class DirectoryPickPathView extends FrameLayout implements View.OnClickListener
{
	private final int edgePadding = CommonUtils.dpToPxInt( 24 );
	private final int itemSpacing = CommonUtils.dpToPxInt( 10 );
	/**
	 * One drawable is shared by every separator. Its bounds are set in the constructor because
	 * setCompoundDrawables needs bounds that are already set.
	 */
	private Drawable separatorDrawable = getResources().getDrawable( R.drawable.directory_pick_back );
	
	public DirectoryPickPathView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		separatorDrawable.setBounds( 0, 0, separatorDrawable.getIntrinsicWidth(), separatorDrawable.getIntrinsicHeight() );
	}
	
	private DirectoryPickActivity activity;
	public void setActivity( DirectoryPickActivity activity )
	{
		this.activity = activity;
	}
	
	private File currentPath;
	public void setPath( File path )
	{
		currentPath = path;
		rebuildPath();
	}
	
	private void rebuildPath()
	{
		File path = currentPath;
		List< File > segments = new ArrayList< File >();
		while( null != path )
		{
			// The root "/" has an empty name, so the walk stops there. For "/sdcard/DCIM" the
			// segments are [sdcard, DCIM].
			if( TextUtils.isEmpty( path.getName() ) )
				break;
			LogUtil.logDebug( "add Path= " + path.getName() );
			// Inserting at the front puts the root-most segment first.
			segments.add( 0, path );
			path = path.getParentFile();
		}
		int old = getChildCount();
		for( int i = 0; i < segments.size(); i++ )
		{
			TextView item = null;
			// An existing child is reused, so a new TextView is made only when the path has more
			// segments than before.
			if( i < old )
			{
				item = (TextView) getChildAt( i );
			}
			else
			{
				item = new TextView( getContext() );
				item.setTextSize( 12 );
				item.setGravity( Gravity.CENTER_VERTICAL );
				item.setCompoundDrawablePadding( CommonUtils.dpToPxInt( 10 ) );
				item.setOnClickListener( this );
				addView( item, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT ) );
			}
			item.setText( segments.get( i ).getName() );
			// The last (current) segment is fully opaque white, and its ancestors are translucent.
			item.setTextColor( i == segments.size() - 1 ? 0xffffffff : 0x55ffffff );
			// Every segment except the first gets the separator drawn to its left.
			item.setCompoundDrawables( i == 0 ? null : separatorDrawable, null, null, null );
			// onClick reads this File back from the tag.
			item.setTag( segments.get( i ) );
		}
		// Removes leftover children when the new path is shorter than the old one.
		while( getChildCount() > segments.size() )
			removeView( getChildAt( getChildCount() - 1 ) );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		// 检查如果当前布局左对齐不会超过本身宽度，采取左对齐，否则左边一部分被裁剪掉。
		int w = 0;
		for( int i = 0; i < getChildCount(); i++ )
			w += getChildAt( i ).getMeasuredWidth();
		// Total width is the sum of the children plus the gaps between them. For example, widths
		// 100, 80 and 60 with a 20px gap give 280. In a 600px view with 48px edge padding the room
		// is 504, so the row is left-aligned.
		if( getChildCount() > 0 )
			w += ( getChildCount() - 1 ) * itemSpacing;
		if( w < getWidth() - edgePadding * 2 )
			layoutLeftAligned();
		else
			layoutRightAligned();
	}

	/** 右对齐布局 */
	private void layoutRightAligned()
	{
		// Placement starts at the right padding and moves left from the last child. Children that
		// do not fit get negative x and are clipped.
		int x = getWidth() - edgePadding;
		for( int i = getChildCount() - 1; i >= 0; i-- )
		{
			View child = getChildAt( i );
			int w = child.getMeasuredWidth();
			child.layout( x - w, 0, x, child.getMeasuredHeight() );
			x -= w + itemSpacing;
		}
	}
	
	/** 左对齐布局 */
	private void layoutLeftAligned()
	{
		int x = edgePadding;
		for( int i = 0; i < getChildCount(); i++ )
		{
			View child = getChildAt( i );
			int w = child.getMeasuredWidth();
			child.layout( x, 0, x + w, child.getMeasuredHeight() );
			x += w + itemSpacing;
		}
	}

	@Override
	public void onClick( View v )
	{
		if( null != activity )
		{
			// The tag is the File set in rebuildPath.
			File file = (File)v.getTag();
			activity.navigateTo( file );
		}
	}
}
