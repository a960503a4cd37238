/*
 * Screen that offers a VIP trial described by a TrialVipModel passed in the launch intent. Without
 * a model it goes straight to LauncherActivity. With one it shows a collapsing app bar whose
 * scroll fades and slides the header views. Tapping the trial button shows a loading dialog and
 * starts a purchase of the model's SKU, whose reply flows through TrialPurchaseCallback,
 * TrialLoginCallback and TrialSuccessTask. LauncherActivity.trialExpired is set true while a model
 * is shown and is cleared on back press and in every finish().
 */
package com.jb.safebox.vip.trial;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherBaseActivity;
import com.jb.safebox.R;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.main.LoadingDialog;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.AppUtils;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.ViewAnimations;

public class TrialVipActivity extends LauncherBaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
  View titleLayout;
  private View iconView;
  private View skipView;
  private View advancedFeaturesView;
  private View trialButton;
  private View titleBarLayout;
  private TextView descriptionView;
  private View leftIconView;
  private View rightIconView;
  TrialVipModel trialModel;
  LoadingDialog trialHelper;
  private boolean moreLogged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trial_vip);
    loadTrialModel();
    // A missing extra leaves the model null, so the flag is cleared and the launcher opened
    // instead; initViews could not run, since it reads trialModel.trialDuration.
    if(trialModel == null) {
      LauncherActivity.trialExpired = false;
      AppUtils.startActivitySafely(this, new Intent(this, LauncherActivity.class));
      finish();
    } else {
      initViews();
      LauncherActivity.trialExpired = true;
      StatisticsManager.getInstance().trackEvent("c000_try_VIP", new String[0]);
    }
  }

  private void loadTrialModel() {
    if(getIntent().hasExtra("extra_key_trial_model")) {
      trialModel = getIntent().getParcelableExtra("extra_key_trial_model");
    }
  }

  private void initViews() {
    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    appBarLayout.addOnOffsetChangedListener(this);
    titleLayout = findViewById(R.id.layout_title);
    iconView = findViewById(R.id.iv_icon);
    skipView = findViewById(R.id.tv_trial_skip);
    skipView.setOnClickListener(this);
    advancedFeaturesView = findViewById(R.id.tv_trial_advanced_features);
    trialButton = findViewById(R.id.tv_trial_btn);
    trialButton.setOnClickListener(this);
    titleBarLayout = findViewById(R.id.layout_title_bar);

    descriptionView = (TextView) findViewById(R.id.tv_trial_des);
    descriptionView.setText(String.format(getResources().getString(R.string.vip_trial_des), trialModel.trialDuration));
    leftIconView = findViewById(R.id.iv_left);
    rightIconView = findViewById(R.id.iv_right);
    // One dialog instance is kept on the activity so the purchase callbacks dismiss the same
    // dialog that startTrial showed.
    trialHelper = new LoadingDialog();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // The scroll range is the bar height minus 240 dp. Example: a 1000 px bar with 240 dp = 600 px
    // gives 400. An offset of -200 then gives rate 0.5, so the icon alpha is 0.5, while the two
    // interpolated rates fade and move the other views on their own curves.
    int totalScrollRange = appBarLayout.getHeight() - CommonUtils.dpToPxInt(240);
    float rate = Math.abs((float) verticalOffset / totalScrollRange);
    iconView.setAlpha(1 - rate);
    float rate2 = ViewAnimations.STRONG_DECELERATE_INTERPOLATOR.getInterpolation(rate);
    skipView.setAlpha(1 - rate2);
    advancedFeaturesView.setAlpha(1 - rate2);
    leftIconView.setAlpha(1 - rate2);
    rightIconView.setAlpha(1 - rate2);
    float rate3 = ViewAnimations.ACCELERATE_INTERPOLATOR.getInterpolation(rate);
    // At rate3 = 0 the title bar sits 40 dp above its laid-out spot. At rate3 = 1 the translation
    // is range − top − 40 dp, so its top lands at the scroll range minus 40 dp.
    titleBarLayout.setTranslationY(-(titleBarLayout.getTop() - totalScrollRange) * (rate3) - CommonUtils.dpToPxInt(40));
    reportScrollEnd(totalScrollRange, verticalOffset);
  }

  // Logs the "more" event once, when the app bar is fully collapsed
  private void reportScrollEnd(int totalScrollRange, int verticalOffset) {
    if(!moreLogged && totalScrollRange + verticalOffset == 0) {
      moreLogged = true;
      StatisticsManager.getInstance().trackEvent("c000_try_VIP_more", new String[0]);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_trial_btn:
        startTrial();
        StatisticsManager.getInstance().trackEvent("c000_try_VIP_click", new String[0]);
        break;
      case R.id.tv_trial_skip:
        // Taps on the skip label count only while it is more than half visible, so a label that
        // scrolling has faded out cannot close the screen.
        if(skipView.getAlpha() > 0.5f) {
          finish();
          StatisticsManager.getInstance().trackEvent("c000_try_VIP_skip", new String[0]);
        }
        break;
    }
  }

  private void startTrial() {
    // The dialog is shown before the request is sent; the success path and the failure path each
    // dismiss it.
    trialHelper.show(this);
    AmazonApi.purchase(trialModel.sku, new TrialPurchaseCallback(this));
  }

  @Override
  public void onBackPressed() {
    // Cleared here as well, ahead of the default back handling.
    LauncherActivity.trialExpired = false;
    super.onBackPressed();
  }

  @Override
  public void finish() {
    // Skip, the success task and the no-model path all end here, so each of them clears the flag.
    LauncherActivity.trialExpired = false;
    super.finish();
  }
}
