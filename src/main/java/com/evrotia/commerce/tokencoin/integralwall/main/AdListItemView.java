/*
 * Shows one ad row: icon, name, coin reward, rating, size and download count. It shows either a
 * get button with a coin label or an open button, depending on whether the ad's package is
 * installed. The row is inflated from XML, onFinishInflate looks up its children, and setData then
 * binds a bean. updateButtons re-checks install state for the activity's install and uninstall
 * callbacks, and both buttons pass the bound bean to the integral wall manager's click handler.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jb.utils.AppUtils;
import com.jb.ga0.commerce.util.image.ImageLoader;
import com.jb.ga0.commerce.util.image.config.ImageScaleConfig;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

/**
 * 优惠列表的item布局
 */
public class AdListItemView extends FrameLayout implements View.OnClickListener {

	private ImageLoader imageLoader;
	private Context context;
	private AppAdDataBean appData;
	private ImageView iconView;
	private TextView titleView;
	private TextView coinView;
	private Button getButton;
	private Button openButton;
	private TextView sizeView;
	private TextView downloadView;
	private RatingBar ratingBar;
	/**
	 * Put into the icon view before each load, so a recycled row does not keep the previous ad's
	 * icon while the new one arrives.
	 */
	private Drawable defaultDrawable;

	/**
	 * Only the XML-inflation constructors exist; each loads the placeholder drawable and the
	 * shared image loader.
	 */
	public AdListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		defaultDrawable = context.getResources().getDrawable(R.drawable.tokencoin_default_app_image);
		imageLoader = ImageLoader.getInstance(context);
	}

	public AdListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		defaultDrawable = context.getResources().getDrawable(R.drawable.tokencoin_default_app_image);
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public void onFinishInflate() {
		// Child lookups happen here, before any setData call, because setData writes to these
		// views directly.
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.integrawall_ad_item_icon);
		titleView = (TextView) findViewById(R.id.integrawall_ad_item_title);
		coinView = (TextView) findViewById(R.id.integralwall_coin);
		getButton = (Button) findViewById(R.id.tokencoin_get);
		openButton = (Button) findViewById(R.id.tokencoin_open);
		sizeView = (TextView) findViewById(R.id.integral_app_size);
		downloadView = (TextView) findViewById(R.id.integral_app_down);
		ratingBar = (RatingBar) findViewById(R.id.integral_app_ratingbar);
	}

	public void setData(AppAdDataBean appData) {
		// Skips a null bean and the bean already bound; the check compares references, so an equal
		// but distinct bean is bound again in full.
		if (appData == null || appData == this.appData) {
			return;
		}
		this.appData = appData;
		String title = appData.getAppName() == null ? null : appData.getAppName();
		// A null name leaves whatever title the row showed before.
		if (title != null) {
			titleView.setText(title);
		}
		// INVISIBLE rather than GONE keeps the hidden controls' space, so the row layout does not
		// shift between the installed and not-installed states.
		if (AppUtils.isPackageInstalled(context, appData.getPackageName())) {
			// 应用已经安装
			openButton.setVisibility(View.VISIBLE);
			coinView.setVisibility(View.INVISIBLE);
			getButton.setVisibility(View.INVISIBLE);
		} else {
			openButton.setVisibility(View.INVISIBLE);
			coinView.setVisibility(View.VISIBLE);
			getButton.setVisibility(View.VISIBLE);
		}
		// Icons are requested at 180 by 180 in the tokencoin image group, which the activity
		// clears in onDestroy.
		loadImage(iconView, appData.getIconUrl(), 180);
		int coinValue = appData.getCoin();
		// Shown with a plus sign, so a coin value of 50 reads +50.
		coinView.setText("+" + coinValue);
		// Registering here means a listener set through setMyClickListener is replaced whenever a
		// different bean is bound.
		getButton.setOnClickListener(this);
		openButton.setOnClickListener(this);

		// 评分、大小和下载量三个标签的初始化
		ratingBar.setRating(appData.getRating());
		sizeView.setText("" + appData.getAppSize());
		downloadView.setText("" + appData.getDownloadCount());

	}

	private void loadImage(ImageView imageView, String url, int width) {
		imageView.setImageDrawable(defaultDrawable);
		imageView.setTag(R.id.tokencoin_tag_refresh_flag, url);
		imageLoader.displayImage(
				imageView,
				"tokencoin",
				url,
				new ImageScaleConfig(width, width, false),
				null);

	}

	/**
	 * Same visibility rule as setData, applied without rebinding the row's text or icon.
	 */
	public void updateButtons(AppAdDataBean appData) {
		if (AppUtils.isPackageInstalled(context, appData.getPackageName())) {
			// 应用已经安装
			openButton.setVisibility(View.VISIBLE);
			coinView.setVisibility(View.INVISIBLE);
			getButton.setVisibility(View.INVISIBLE);
		} else {
			openButton.setVisibility(View.INVISIBLE);
			coinView.setVisibility(View.VISIBLE);
			getButton.setVisibility(View.VISIBLE);
		}

	}

	public AppAdDataBean getData() {
		return appData;
	}

	@Override
	public void onClick(View v) {
		// Uses the bean bound at click time; before the first setData this is null.
		IntegralWallManager.getInstance(context).onAdClicked(context, appData);

	}

	@Deprecated
	public void setMyClickListener(OnClickListener listener) {
		getButton.setOnClickListener(listener);
		openButton.setOnClickListener(listener);
	}
}
