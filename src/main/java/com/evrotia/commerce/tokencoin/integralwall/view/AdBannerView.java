/*
 * Banner bar with a paging image strip, back and help buttons and the user's coin count. After
 * inflation it binds its child views, shows the logged-in account's integral or "--", and attaches
 * a looping BannerPagerAdapter. Auto-scroll is a self-reposting runnable on scrollHandler that
 * advances one page every delayMillis. The scrolling flag keeps only one post pending, touch and
 * visibility changes stop and restart it, and resumeOnShow records whether a user stopped it so
 * that showing the view does not resume it. Detaching drops the handler, runnable and adapter.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.account.AccountManager;

/**
 * 广告横幅ViewPager
 */
public class AdBannerView extends RelativeLayout {

  private View coverView;
  AdViewPager viewPager;
  BannerPagerAdapter adapter;
  private Handler handler;
  private ImageView backView;
  private ImageView helpView;
  private TextView coinText;
  private Context appContext;
  
  public AdBannerView(Context context) {
    super(context);
    appContext = context.getApplicationContext();
  }

  public AdBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    appContext = context.getApplicationContext();
  }

  public AdBannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    appContext = context.getApplicationContext();
  }
  
  /**
   * The handler receives back and help clicks and must be set before either button is tapped, as
   * it is used without a null check.
   */
  public void setHandler(Handler handler) {
    this.handler = handler;
  }
  /**
   * 布局加载完
   */
  protected void onFinishInflate() {
    super.onFinishInflate();
    viewPager = (AdViewPager) findViewById(R.id.viewpager);
    coverView = findViewById(R.id.view_conver_banner);
    backView = (ImageView) findViewById(R.id.back);
    helpView = (ImageView) findViewById(R.id.help);
    coinText = (TextView) findViewById(R.id.integral_banner_coin);
    backView.setOnClickListener(new BannerClickListener());
    helpView.setOnClickListener(new BannerClickListener());
    // When logged in, the integral is shown as text, so 120 becomes "120"; when logged out, "--"
    // is shown.
    String text = AccountManager.getInstance(appContext).isLoggedIn() ?
        ""+AccountManager.getInstance(appContext).getInfo().getIntegral() : "--";
    coinText.setText(text);
    setupPager();
  }

  public void setDelayTime(int delay) {
    // Read each time the scroll runnable is posted or reposts itself, so a new value applies from
    // the next scheduled step.
    delayMillis = delay;
  }

  private class BannerClickListener implements OnClickListener {
    
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.viewpager) {
        viewPager.setCurrentItem(v.getId());
      } else if (v.getId() == R.id.back) {
        Message msg = new Message();
        // The back click reaches the handler as what 0x11; the help button below uses 0x22.
        msg.what = 0x11;
        handler.sendMessage(msg);
      }else if (v.getId() == R.id.help) {
        Message msg = new Message();
        msg.what = 0x22;
        handler.sendMessage(msg);
      }
    }
    
  }

  /**
   * 监听滚动
   */
  private boolean scrolling = false; // 翻页
  /**
   * Cleared only by a user-initiated stopScroll and set again by a user-initiated startScroll;
   * onVisibilityChanged restarts scrolling only while it is true.
   */
  private boolean resumeOnShow = true; // 从无到有再启动滚动

  /**
   * Milliseconds between automatic page steps.
   */
  int delayMillis = 5000; // 滚动间隔

  /**
   * viewpager页卡变化
   */
  private ViewPager.OnPageChangeListener pageListener = new BannerPageListener(this);

  public interface BannerListener {}

  /** 定时滚动 */
  int pageCount;// 临时存储当前游标个数
  /**
   * Created with the view, so it posts on the looper of the thread that constructs the banner;
   * onDetachedFromWindow sets it to null.
   */
  Handler scrollHandler = new BannerScrollHandler(this);
  private Runnable scrollRunnable = new BannerScrollRunnable(this);

  /**
   * 
   * 初始化bannerpageradapter
   * 
   */
  public void setupPager() {

    adapter = new BannerPagerAdapter(appContext);
    LayoutParams params =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    viewPager.setLayoutParams(params);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(pageListener);
    viewPager.setOnTouchListener(touchListener);
    adapter.setListener(new BannerListenerAdapter(this));
    // Reset to one page, so restartScroll below leaves auto-scroll off, since startScroll returns
    // early for zero or one page.
    pageCount = 1;

    restartScroll();
    if (pageCount != 0) {

      // The first item is loopCount / pageCount, here 10000 / 1 = 10000; the zero check guards the
      // division.
      viewPager.setCurrentItem(BannerPagerAdapter.loopCount / pageCount);
    }
  }

  /** 防拖动式滚动 */
  private View.OnTouchListener touchListener = new BannerTouchListener(this);

  private void restartScroll() {

    // Stopping first clears any pending post and the scrolling flag, so startScroll can post
    // afresh.
    stopScroll(false);
    startScroll(false);
  }

  public void setUserCoinText(int coin){
    if(coinText != null){
      coinText.setText(""+coin);
    }
  }
  /**
   * 滚动
   */
  public void startScroll(boolean userAction) {

    // Zero or one page leaves nothing to scroll through, so no runnable is posted.
    if (pageCount == 0 || pageCount == 1) {
      return;
    }

    if (userAction) {
      resumeOnShow = true;
      adapter.setEnabled(resumeOnShow);
    }

    // The flag keeps a single runnable pending even if this is called repeatedly; the cover view
    // is hidden once scrolling starts.
    if (!scrolling) {
      coverView.setVisibility(View.GONE);
      scrollHandler.postDelayed(scrollRunnable, delayMillis);
      scrolling = true;
    }
  }

  public void stopScroll(boolean userAction) {
    if (userAction) {
      resumeOnShow = false;
      if (adapter != null) {
        adapter.setEnabled(resumeOnShow);
      }
    }

    // Both are null after the view has been detached.
    if (scrollHandler == null || scrollRunnable == null) {
      return;
    }

    if (scrolling) {
      scrollHandler.removeCallbacks(scrollRunnable);
      scrolling = false;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Removing pending posts and nulling the handler and runnable stops the self-reposting loop
    // from outliving the view.
    if (scrollHandler != null) {
      scrollHandler.removeCallbacks(scrollRunnable);
      scrollRunnable = null;
      scrollHandler = null;
    }

    if (viewPager != null) {
      viewPager.setAdapter(null);
      viewPager.setOnPageChangeListener(null);
      viewPager.setOnTouchListener(null);
    }

    if (adapter != null) {
      adapter.setListener(null);
      // Releases the adapter's bitmap before the adapter reference is dropped.
      adapter.recycleBitmap();
      adapter = null;
    }
    appContext = null;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Showing resumes scrolling only if no user action stopped it; any other visibility stops it
    // without touching resumeOnShow.
    if (visibility == View.VISIBLE) {
      if (resumeOnShow) {
        startScroll(false);
      }
    } else {
      stopScroll(false);
    }
  }

}
