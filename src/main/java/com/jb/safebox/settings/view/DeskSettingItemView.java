/*
 * Compound settings row whose layout, desk_setting_item_base_view, is inflated into this
 * RelativeLayout. The constructor reads the icon, title, summary, colours, text sizes, bold flag,
 * bottom-line flag and height from the DeskSettingItemView styleable and applies them to the
 * inflated child views. loadTitle and loadSummary turn the stored resource ids into text. Clicking
 * the row launches the stored Intent, and the setters later adjust the title colour and the
 * summary.
 */
package com.jb.safebox.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;

/**
 * Settings item with an icon, a title and a summary.
 */
public class DeskSettingItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Protected so that subclasses can reach the inflated layout.
     */
    protected View contentView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView bottomLine;
    /**
     * 0 when the attribute is absent, which loadTitle and loadSummary treat as no text.
     */
    private int titleResId;
    private int summaryResId;

    private Intent intent;
    /**
     * -1 means the intent is started without requesting a result.
     */
    private int requestCode = -1;

    private Context context;

    public DeskSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        Context appContext = context.getApplicationContext();
        // Attributes are resolved through the application context. The resource ids, not the
        // resolved strings, are kept for loadTitle and loadSummary.
        TypedArray typedArray = appContext.obtainStyledAttributes(attrs, R.styleable.DeskSettingItemView);

        titleResId = typedArray.getResourceId(R.styleable.DeskSettingItemView_deskItemTitle, 0);
        summaryResId = typedArray.getResourceId(R.styleable.DeskSettingItemView_deskItemSummary, 0);

        Drawable img = typedArray.getDrawable(R.styleable.DeskSettingItemView_deskItemIcon);

        int titleColor = typedArray.getColor(
                R.styleable.DeskSettingItemView_deskItemTitleColor,
                getResources().getColor(R.color.desk_setting_item_title_color));
        float titleTextSize = typedArray.getDimension(
                R.styleable.DeskSettingItemView_deskItemTitleSize,
                context.getResources().getDimension(R.dimen.desk_setting_item_title_text_default_size));
        int summaryTextColor = typedArray.getColor(
                R.styleable.DeskSettingItemView_deskItemSummaryColor,
                context.getResources().getColor(R.color.desk_setting_item_summary_color));
        float summaryTextSize = typedArray.getDimension(
                R.styleable.DeskSettingItemView_deskItemSummarySize,
                context.getResources().getDimension(R.dimen.desk_setting_item_summary_text_default_size));
        Boolean showBottomLine = typedArray.getBoolean(R.styleable.DeskSettingItemView_deskItemBottomLine, true);
        Boolean isBold = typedArray.getBoolean(R.styleable.DeskSettingItemView_deskItemTitleBold, false);
        // -1 marks the height attribute as unset, so the layout's own height is kept.
        int height = (int) typedArray.getDimension(R.styleable.DeskSettingItemView_deskItemHeight, -1);

        // release the typedArray so that it can be reused.
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout as children of this view, so the
        // value returned is this item itself.
        contentView = inflater.inflate(R.layout.desk_setting_item_base_view, this);

        final View rootView = contentView.findViewById(R.id.rootView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // Only a set height overrides the root view's height; the params object is changed in
        // place.
        if (height != -1) {
            params.height = height;
        }

        ImageView iconView = (ImageView)contentView.findViewById(R.id.image);
        // The icon is made visible only when the attribute supplied a drawable.
        if(img != null){
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(img);
        }

        titleView = (TextView)contentView.findViewById(R.id.title);
        titleView.setTextColor(titleColor);
        // TextView.setTextSize(float) reads its argument in scaled pixels, so the pixel dimension
        // from the attributes is first converted with CommonUtils.pxToDp.
        titleView.setTextSize(CommonUtils.pxToDp(titleTextSize));
        if (isBold) {
            // Fake bold thickens the glyphs through the paint without changing the typeface.
            titleView.getPaint().setFakeBoldText(true);
        }
        loadTitle();

        summaryView = (TextView) contentView.findViewById(R.id.summary);
        summaryView.setTextSize(CommonUtils.pxToDp(summaryTextSize));
        summaryView.setTextColor(summaryTextColor);
        loadSummary();

        // The line is looked up only when it has to be hidden, so bottomLine stays null otherwise.
        if (!showBottomLine){
            this.bottomLine = (ImageView)contentView.findViewById(R.id.bottomLine);
            this.bottomLine.setVisibility(GONE);
        }

        this.setOnClickListener(this);
    }

    private void loadSummary() {
        Context appContext = context.getApplicationContext();

        Resources resources = appContext.getResources();
        CharSequence sumText = null;
        try {
            // An unset id of 0 makes getText throw. The exception is swallowed, which leaves
            // sumText null.
            sumText = resources.getText(summaryResId);
        } catch (Exception e) {
            // ignore.
        }

        // A missing or empty summary is set to GONE, so it takes no space in the row.
        if (sumText == null || sumText.equals("")) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(sumText);
        }
    }

    private void loadTitle() {
        Context appContext = context.getApplicationContext();
        Resources resources = appContext.getResources();
        CharSequence titleText = null;
        try {
            titleText = resources.getText(titleResId);
        } catch (Exception e) {
            // ignore.
        }

        // When the lookup fails, the title keeps whatever text the layout gave it.
        if (titleText != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View v) {
        if (intent != null) {
            // A request code is honoured only from an Activity context; otherwise, or when
            // requestCode is -1, a plain startActivity is used.
            if (requestCode != -1 && context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled item shows its title in the summary colour; enabling it restores the normal
        // title colour.
        if (enabled) {
            setTitleColor(R.color.desk_setting_item_title_color);
        } else {
            setTitleColor(R.color.desk_setting_item_summary_color);
        }
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setTitleColor(int colorResId) {
        if (titleView != null) {
            titleView.setTextColor(context.getResources().getColor(colorResId));
        }
    }

    public void setSummaryText(CharSequence text) {
        // Updates only when the text changes. A null text always clears and hides the summary. A
        // new non-null text is set and shown. Text equal to what is already shown is skipped.
        if ((text == null && summaryView != null)
                || (text != null && !text.equals(summaryView.getText()))) {
            summaryView.setText(text);
            int visibility = text == null ? View.GONE : View.VISIBLE;
            summaryView.setVisibility(visibility);
        }
    }

    /**
     * Changes only the visibility; the current text is kept.
     */
    public void setSummaryEnabled(boolean enabled) {
        if (enabled) {
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }
}
