/*
 * Shows a modal layer where the user picks one of three cards and pays for it with coins. On the
 * first layout the cards fly in from the bottom area and fan out. Dragging a card upward and
 * releasing it runs selectCard: the other two cards go back to resting slots, the chosen card
 * rises to the top, the button is tinted and selectedIndex is recorded. The button, or a second
 * release on the same card, calls CoinPurchaser.purchase with selectedIndex. Purchase callbacks
 * are re-posted through handler, and EventBus flag events, received only while the layer is
 * attached, swap the content panel for a success or failure panel.
 */
package com.jb.safebox.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.CoinPurchaser;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntegralWallLayer extends RelativeLayout implements View.OnClickListener, Layer,
        IntegralWallManager.PurchaseCallback {
    ImageView card30Days;
    ImageView card3Days;
    ImageView card5Days;
    TextView getItFreeButton;
    ImageView shadowDown;
    private TextView titleView;
    private TextView descView1;
    private TextView descView2;
    private RelativeLayout resultLayout;
    private RelativeLayout contentLayout;
    private ImageView resultImage;
    private ProgressBar progressBar;
    /**
     * Set to true by the success panel and to false by the failure panel; sent as "1" or "2" with
     * the get-more-credits event.
     */
    private boolean vipGranted;
    /**
     * Created in initState, so it is bound to the looper of the thread that constructs the view;
     * purchase callbacks post through it.
     */
    private Handler handler;
    /**
     * Resting Y of each card, captured once in playEntranceAnimation. selectCard hands these slots
     * back to the unselected cards; 0 means not captured yet.
     */
    private float card3DaysY;
    private float card5DaysY;
    private float card30DaysY;
    private AnimatorSet animatorSet;
    /**
     * Start color of the button tint animation. It starts as white, and below Lollipop it holds
     * the last card color applied.
     */
    int btnColor;
    /**
     * 0, 1 or 2 for card3Days, card5Days or card30Days, and -1 until the first selection, so the
     * first release can never count as a repeat.
     */
    private int selectedIndex;

    public IntegralWallLayer(Context context) {
        super(context);
        initState();
    }

    public IntegralWallLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public IntegralWallLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IntegralWallLayer(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared by all four constructors, so every inflation path starts with the same handler and
     * the same uncaptured positions.
     */
    private void initState() {
        handler = new Handler();
        card5DaysY = 0;
        card30DaysY = 0;
        card3DaysY = 0;
        btnColor = getResources().getColor(android.R.color.white);
        selectedIndex = -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_result_title);
        descView1 = (TextView) findViewById(R.id.tv_desc_1);
        descView2 = (TextView) findViewById(R.id.tv_desc_2);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
        card30Days = (ImageView) findViewById(R.id.iv_card_30_days);
        card3Days = (ImageView) findViewById(R.id.iv_card_3_days);
        card5Days = (ImageView) findViewById(R.id.iv_card_5_days);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        getItFreeButton = (TextView) findViewById(R.id.btn_get_it_free);

        getItFreeButton.setOnClickListener(this);
        findViewById(R.id.btn_get_more).setOnClickListener(this);
        CardDragListener cardDragListener = new CardDragListener();
        card30Days.setOnTouchListener(cardDragListener);
        card3Days.setOnTouchListener(cardDragListener);
        card5Days.setOnTouchListener(cardDragListener);
        shadowDown = (ImageView) findViewById(R.id.iv_shadow_down);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onLayout runs on every layout pass; playEntranceAnimation guards itself so it only
        // starts once.
        playEntranceAnimation();
    }

    private void playEntranceAnimation() {
        // card3DaysY is 0 only before the first capture. Positions are therefore recorded, and the
        // animation started, on the first layout; if card3Days were itself laid out at y 0, a
        // later layout would run this again.
        if (card3DaysY == 0) {
            card3DaysY = card3Days.getY();
            card5DaysY = card5Days.getY();
            card30DaysY = card30Days.getY();
            RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
            float fromY = bottomLayout.getY();
            // Example at 1 px per dp: card30DaysY 500 and fromY 800 give toY0 410, toY1 420 and
            // toY2 430, so the three cards stack 10 dp apart, 90 dp above card30's resting slot.
            float toY0 = card30DaysY - CommonUtils.dpToPxInt(90);
            float toY1 = toY0 + CommonUtils.dpToPxInt(10);
            float toY2 = toY0 + 2f * CommonUtils.dpToPxInt(10);

            ObjectAnimator animator0 =
                    ObjectAnimator.ofFloat(card3Days, "y", new float[]{fromY, toY0});
            final int duration0 = 400;
            animator0.setDuration(duration0);
            animator0.setInterpolator(new DecelerateInterpolator());

            // clone keeps the 400 ms duration and the decelerate interpolator; only the target and
            // the start and end values change, each starting 10 dp lower than the previous card.
            ObjectAnimator animator1 = animator0.clone();
            animator1.setTarget(card5Days);
            animator1.setFloatValues(fromY + CommonUtils.dpToPxInt(10), toY1);

            ObjectAnimator animator2 = animator0.clone();
            animator2.setTarget(card30Days);
            animator2.setFloatValues(fromY + 2f * CommonUtils.dpToPxInt(10), toY2);
            animator2.addListener(new ShowViewsListener(this));

            animatorSet = new AnimatorSet();

            final AnimatorSet set0 = new AnimatorSet();
            set0.playTogether(animator0, animator1, animator2);

            final float initY = toY0;
            // Second phase, with the same numbers: card3Days drops from 410 to 410 + 390 * 2/3 =
            // 670, card5Days goes from 420 to 540, and card30Days rises from 430 to 410, fanning
            // the stack out over 500 ms.
            ObjectAnimator animator3 =
                    ObjectAnimator.ofFloat(card3Days, "y", new float[]{initY, initY +
                            (fromY - toY0) / 3f * 2f});
            final int duration1 = 500;
            animator3.setDuration(duration1);
            animator3.setInterpolator(new AccelerateInterpolator());

            ObjectAnimator animator4 =
                    ObjectAnimator.ofFloat(card5Days, "y", new float[]{toY1,
                            toY0 + (fromY - toY0) / 3f});
            animator4.setDuration(duration1);
            animator4.setInterpolator(new AccelerateInterpolator());

            ObjectAnimator animator5 =
                    ObjectAnimator.ofFloat(card30Days, "y", new float[]{toY2, initY});
            animator5.setDuration(duration1);
            animator5.setInterpolator(new AccelerateInterpolator());

            AnimatorSet set1 = new AnimatorSet();
            set1.playTogether(animator3, animator4, animator5);
            set1.addListener(new AnimationEndListener(this));
            // set0 finishes before set1 starts, so the fan-out begins from the stacked positions;
            // the whole sequence waits 200 ms before it starts.
            animatorSet.playSequentially(set0, set1);
            animatorSet.setStartDelay(200);
            animatorSet.start();
        }
    }

    private void setBtnBkg(final View card) {
        // The background is reset to this drawable first, so below Lollipop the color filter lands
        // on a fresh background.
        getItFreeButton.setBackgroundResource(R.drawable.bkg_btn_corner_bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int toColor = getCardColor(card);
            // Interpolates in ARGB space from btnColor to the card color over 400 ms; each frame
            // is handed to TintUpdateListener.
            ValueAnimator backgroundColorAnimator = ObjectAnimator.ofArgb(new int[]{btnColor,
                    toColor});
            final int duration = 400;
            backgroundColorAnimator.setDuration(duration);
            backgroundColorAnimator.setInterpolator(new LinearInterpolator());
            backgroundColorAnimator.addUpdateListener(new TintUpdateListener(this));
            backgroundColorAnimator.addListener(new IndexSetListener(this, toColor));
            backgroundColorAnimator.start();
        } else {
            // Below Lollipop there is no animation: SRC_ATOP paints the color only over the
            // drawable's opaque pixels, which keeps its rounded shape, and btnColor stores the
            // color for the next selection.
            Drawable btnBkg = getItFreeButton.getBackground();
            btnColor = getCardColor(card);
            btnBkg.setColorFilter(btnColor, PorterDuff.Mode.SRC_ATOP);
            getItFreeButton.setBackgroundDrawable(btnBkg);
        }
        getItFreeButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    private int getCardColor(final View view) {
        // Any view that is not one of the three cards gets the yellow resource, the same as
        // card5Days.
        int cardColorBg = R.color.vip_card_btn_yello;
        if (view == card3Days) {
            cardColorBg = R.color.vip_card_btn_blue;
        } else if (view == card5Days) {
            cardColorBg = R.color.vip_card_btn_yello;
        } else if (view == card30Days) {
            cardColorBg = R.color.vip_card_btn_red;
        }
        return getResources().getColor(cardColorBg);
    }

    @Override
    public void show(Layer.LayerAnimationCallback callback) {
        // Logs the notice event each time the layer is shown; no show animation is driven here.
        StatisticsManager.getInstance().trackEvent("c000_free_vip_notice", new String[0]);
    }

    @Override
    public boolean hide(Layer.LayerAnimationCallback callback) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back hides this layer by its own id.
        ViewLayerManager.obtainLayerManager(this).hideLayer(R.id.layer_get_vip_free);
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        return false;
    }

    public boolean isModal() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every touch, so touches never pass through the modal layer to views
        // beneath it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_get_more:
                onGetMoreClicked();
                // The third field is "1" after a success panel and "2" otherwise.
                StatisticsManager.getInstance().trackEvent(
                        "c000_get_more_credits",
                        new String[]{"",
                                "",
                                vipGranted ? "1" : "2"});
                break;

            case R.id.btn_get_it_free:
                purchaseWithCoins();
                // The entrance value is selectedIndex + 1: 1 to 3 for a chosen card, 0 when no
                // card has been chosen.
                StatisticsManager.getInstance().trackEvent(
                        "c000_get_vip_combo",
                        new String[]{"",
                                "",
                                getStatisticsEntrance() + ""});
                break;
        }
    }

    /**
     * Called on release of a dragged card. Non-selected cards refill the recorded slots in card
     * order, the chosen card rises, and then the tint and index update.
     */
    void selectCard(final View v) {
        shadowDown.setVisibility(GONE);
        List<Float> yPosList = new ArrayList<>();
        yPosList.add(card3DaysY);
        yPosList.add(card5DaysY);
        yPosList.add(card30DaysY);

        if (card3Days != v) {
            // Slots are consumed in card order. For example, selecting card5Days sends card3Days
            // to card3DaysY and card30Days to card5DaysY, and card30DaysY stays unused.
            float y = yPosList.remove(0);
            // This is an exact float comparison; a card already in its slot is not animated.
            if (!isCardAt(card3Days, y)) {
                moveCardTo(card3Days, y);
            }
        }

        if (card5Days != v) {
            float y = yPosList.remove(0);
            if (!isCardAt(card5Days, y)) {
                moveCardTo(card5Days, y);
            }
        }

        if (card30Days != v) {
            float y = yPosList.remove(0);
            if (!isCardAt(card30Days, y)) {
                moveCardTo(card30Days, y);
            }
        }

        // setSelectedIndex runs last because it compares against the previous selectedIndex to
        // detect a repeated release.
        raiseCard(v);
        setBtnBkg(v);
        setSelectedIndex(v);
    }

    /**
     * Picks a card from the coin balance: 3000 or more gives card30Days, 1000 to 2999 gives
     * card5Days, 500 to 999 gives card3Days, and below 500 gives card5Days.
     */
    final View getDefaultSelectedCard() {
        TokenCoinManager tcm = TokenCoinManager.getInstance(getContext());
        int totalCoin = tcm.getTotalCoin();
        View defaultCard;
        if (totalCoin < 500) {
            defaultCard = card5Days;
        } else if (totalCoin >= 3000) {
            defaultCard = card30Days;
        } else if (totalCoin >= 1000) {
            defaultCard = card5Days;
        } else {
            defaultCard = card3Days;
        }
        return defaultCard;
    }

    private void raiseCard(final View view) {
        // Animates the card to y 0, the top of this layout, over 500 ms.
        ObjectAnimator delayAnimator1 =
                ObjectAnimator.ofFloat(view, "y", new float[]{view.getY(), 0});
        final int duration = 500;
        delayAnimator1.setDuration(duration);
        delayAnimator1.setInterpolator(new DecelerateInterpolator());
        delayAnimator1.addListener(new TintEndListener(this));
        delayAnimator1.start();
    }

    private boolean isCardAt(final View view, final float y) {
        // The comparison is exact, so a card only fractionally off its slot still counts as not
        // being there.
        return view.getY() == y;
    }

    private void moveCardTo(final View view, final float y) {
        ObjectAnimator delayAnimator0 =
                ObjectAnimator.ofFloat(view, "y", new float[]{view.getY(), y});
        final int duration = 500;
        delayAnimator0.setDuration(duration);
        delayAnimator0.setInterpolator(new DecelerateInterpolator());
        delayAnimator0.start();
    }

    private void onGetMoreClicked() {
        // Opens the coin-earning wall and closes this layer in the same step.
        CoinPurchaser.getInstance().openIntegralWall(getContext());
        ViewLayerManager.obtainLayerManager(this).hideLayer(R.id.layer_get_vip_free);
    }

    private void purchaseWithCoins() {
        // purchase returning true means a request is under way: the spinner is shown and the
        // button disabled so it cannot be pressed again. On false, the same path as a failed
        // callback runs, with null info and code 0.
        if (CoinPurchaser.getInstance().purchase(getContext(), selectedIndex, this)) {
            progressBar.setVisibility(VISIBLE);
            getItFreeButton.setEnabled(false);
        } else {
            onPurchaseFailure(null, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(EventMessages.TimestampEvent event) {
        long timestamp = event.timestamp;
        if (timestamp != 0 &&
                VipManager.getInstance(getContext()).isLifetimeVip()) {
            long end = timestamp * 1000L;
            int remainDay = (int) ((end - 1) / TimeUnit.DAYS.toMillis(1) + 1);
            descView1.setText(getResources().getString(R.string.vip_available_days, remainDay));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTrialEndTime(EventMessages.FlagEvent event) {
        boolean success = event.value;
        if (success) {
            showPurchaseSuccess();
        } else {
            showPurchaseFailure();
        }
    }

    @Override
    public void onPurchaseSuccess(CommodityInfo commodityInfo) {
        // Posted through handler, so PurchaseTask runs on the view's thread rather than the
        // caller's.
        handler.post(new PurchaseTask(this, commodityInfo));
    }

    @Override
    public void onPurchaseFailure(CommodityInfo commodityInfo, int code) {
        handler.post(new RefreshTask(this));
    }

    private void showPurchaseSuccess() {
        // The coin balance is read after the purchase, so descView2 shows what is left. The
        // content panel fades out before the result panel fades in.
        vipGranted = true;
        resultImage.setImageResource(R.drawable.img_success);
        titleView.setText(R.string.get_pro_success);
        descView2.setText(
                getResources().getString(R.string.coin_left,
                        TokenCoinManager.getInstance(getContext()).getTotalCoin()));

        CoinPurchaser util = CoinPurchaser.getInstance();
        final ObjectAnimator resultAnimator = util.createShowAnimator(resultLayout);
        final ObjectAnimator contentAnimator = util.createHideAnimator(contentLayout);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(contentAnimator, resultAnimator);
        set.start();
        progressBar.setVisibility(GONE);
        StatisticsManager.getInstance()
                .trackEvent("c000_get_vip_credits", new String[]{"", "", String.valueOf(1)});
    }

    final void showPurchaseFailure() {
        vipGranted = false;
        resultImage.setImageResource(R.drawable.img_fail);
        titleView.setText(R.string.get_pro_fail);
        // The failure text shows the price of the currently selected card next to the remaining
        // balance.
        descView1.setText(getResources().getString(R.string.coin_need,
                CoinPurchaser.getInstance().getCoinPrice(selectedIndex)));
        descView2.setText(
                getResources().getString(R.string.coin_left,
                        TokenCoinManager.getInstance(getContext()).getTotalCoin()));

        CoinPurchaser util = CoinPurchaser.getInstance();
        final ObjectAnimator resultAnimator = util.createShowAnimator(resultLayout);
        final ObjectAnimator contentAnimator = util.createHideAnimator(contentLayout);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(contentAnimator, resultAnimator);
        set.start();
        progressBar.setVisibility(GONE);
        StatisticsManager.getInstance().trackEvent(
                "c000_get_vip_credits",
                new String[]{"",
                        "",
                        String.valueOf(2)});
    }

    private void setSelectedIndex(final View view) {
        // card30Days, or any other view, maps to index 2. Releasing the card that is already
        // selected buys it directly and logs the direct-combo event.
        int index = 2;
        if (view == card3Days) {
            index = 0;
        } else if (view == card5Days) {
            index = 1;
        }
        if (selectedIndex == index) {
            purchaseWithCoins();
            StatisticsManager.getInstance().trackEvent(
                    "c000_get_vip_combo_dir",
                    new String[]{"",
                            "",
                            getStatisticsEntrance() + ""});
        }
        selectedIndex = index;
    }

    private int getStatisticsEntrance() {
        // Maps -1, 0, 1 and 2 to 0, 1, 2 and 3 for the statistics events.
        return selectedIndex + 1;
    }

    final int getShadowColor() {
        // Each selected index picks its own color string; -1 falls back to the same color as index
        // 1.
        String commodityColor = "#f2b229";
        if (selectedIndex == 0) {
            commodityColor = "#83a6ff";
        } else if (selectedIndex == 1) {
            commodityColor = "#f2b229";
        } else if (selectedIndex == 2) {
            commodityColor = "#e94840";
        }
        return Color.parseColor(commodityColor);
    }

    /**
     * Keeps the finger's raw Y and the card's Y from ACTION_DOWN. Moves are applied as offsets
     * from those values, so the card follows the finger without jumping.
     */
    private final class CardDragListener implements OnTouchListener {
        private float startCardY;
        private float downRawY;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downRawY = event.getRawY();
                startCardY = v.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final float rawY = event.getRawY();
                // cards can only be dragged upwards and not above the top edge
                if (!(rawY > downRawY)) {
                    final float diff = rawY - downRawY;
                    // Example: card at 300 and finger down at 900; moving to 850 puts the card at
                    // 250. If the card were at 30, the same move would give -20 and the card stays
                    // where it is instead of being clamped.
                    if (startCardY + diff >= 0) {
                        v.setY(startCardY + diff);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                selectCard(v);
            }
            // Returns false, so the view's own touch handling also runs.
            return false;
        }
    }
}
