/*
 * Pager adapter that reports loopCount pages so the strip can keep advancing. It creates a
 * full-size, centre-cropped ImageView for each position and removes it when the pager discards it.
 * It also holds an enabled flag and a listener set by the banner, and a bitmap that recycleBitmap
 * releases.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotia.commerce.tokencoin.R;

/**
 * ViewPager数据适配器
 */
public class BannerPagerAdapter extends PagerAdapter {
  /**
   * Static and shared: BannerScrollHandler wraps page numbers with it, and AdBannerView uses it to
   * pick the first page.
   */
  public static int loopCount = 10000; // 滚动上限
  private AdBannerView.BannerListener listener;
  private Context context;

  public BannerPagerAdapter(Context context) {
    this.context = context;
  }

  /**
   * 
   * 滚动
   * 
   * @param enabled
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private boolean enabled = true;

  @Override
  public int getCount() {
    return loopCount;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself as the page key, so identity is the match test.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (object instanceof View) {
      container.removeView((View) object);
    }
  }

  private Bitmap bitmap;

  private View.OnClickListener clickListener = new EmptyClickListener(BannerPagerAdapter.this);

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    
    ImageView img = new ImageView(context);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    img.setLayoutParams(params);
    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Every page gets the same id.
    img.setId(R.id.tokencoin_tag_task_flag);
    container.addView(img, params);
    return img;
  }

  public void setListener(AdBannerView.BannerListener listener) {
    this.listener = listener;
  }

  public void recycleBitmap() {
    // The null check and reset let this run more than once.
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }
}
