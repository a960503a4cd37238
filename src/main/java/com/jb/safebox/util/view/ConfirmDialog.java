/*
 * A confirm dialog configured by fields. Callers set the title, content, button texts, optional
 * check-box text and a ConfirmListener before show. createView then builds the layout from those
 * fields and hides each optional part whose text is empty. Button clicks come back through onClick
 * to the listener's left or right method. The check box and the content container can be reached
 * only after the view has been created.
 */
package com.jb.safebox.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.safebox.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    /**
     * These texts are read by createView. An empty title, check text or button text hides its
     * part, while the content text is always set.
     */
    private String contentString,
            rightButtonText,
            leftButtonString,
            checkText,
            title;
    /**
     * A bannerRes of zero or below leaves the banner image in its layout state, and titleColor is
     * applied only with a non-empty title.
     */
    private int titleColor = Color.BLACK,
            bannerRes = -1;

    private ConfirmListener callback;

    private TextView contentView,
            rightButton,
            leftButton,
            titleView;
    private ImageView bannerView;
    private AppCompatCheckBox applyCheckBox;

    /**
     * Called by BaseDialog.show each time a new dialog is built, so changed parameters take effect
     * on the next show, not on a dialog already visible.
     */
    @Override
    public View createView(Context context) {
        View componentLayout = LayoutInflater.from(context).inflate(R.layout.base_confirm_dialog, null);

        titleView = (TextView) componentLayout.findViewById(R.id.confirm_title_tv);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setTextColor(titleColor);
        }

        bannerView = (ImageView) componentLayout.findViewById(R.id.title_banner);
        if (bannerRes > 0) {
            bannerView.setImageResource(bannerRes);
            bannerView.setVisibility(View.VISIBLE);
        }

        contentView = (TextView) componentLayout.findViewById(R.id.confirm_content_tv);
        contentView.setText(contentString);

        applyCheckBox = (AppCompatCheckBox) componentLayout.findViewById(R.id.sync_apply_this_sync);
        if (TextUtils.isEmpty(checkText)) {
            applyCheckBox.setVisibility(View.GONE);
        } else {
            applyCheckBox.setText(checkText);
            applyCheckBox.setVisibility(View.VISIBLE);
        }

        rightButton = (TextView) componentLayout.findViewById(R.id.confirm_right_button_tv);
        if (TextUtils.isEmpty(rightButtonText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(this);
        }

        leftButton = (TextView) componentLayout.findViewById(R.id.confirm_left_button_tv);
        if (TextUtils.isEmpty(leftButtonString)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftButtonString);
            leftButton.setOnClickListener(this);
        }

        return componentLayout;
    }

    @Override
    public void onViewReady(Dialog dialog, View componentLayout) {

    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the buttons kept from the latest createView. Only buttons with
        // text get this listener.
        if(v == leftButton) {
            callback.onLeftClick();
        } else if(v == rightButton) {
            callback.onRightClick();
        }
    }

    /**
     * Only stores values; nothing on screen changes until the next show builds the view.
     */
    public void setConfirmParams(String title, String content, String leftBtnText, String rightBtnText, ConfirmListener listener) {
        this.title = title;
        this.contentString = content;
        this.leftButtonString = leftBtnText;
        this.rightButtonText = rightBtnText;
        this.callback = listener;
    }

    /**
     * Uses only the right button. leftButtonString is cleared, so text from an earlier
     * setConfirmParams no longer shows.
     */
    public void setSingleButtonParams(String title, String content, String buttonText, ConfirmListener listener) {
        this.title = title;
        this.contentString = content;
        this.leftButtonString = null;
        this.rightButtonText = buttonText;
        this.callback = listener;
    }

    public void setCheckText(String checkText) {
        this.checkText = checkText;
    }

    /**
     * Reads the check box from the latest createView, so it works only after show. The box exists
     * even when it is hidden because the check text is empty.
     */
    public boolean isApplyChecked() {
        return applyCheckBox.isChecked();
    }

    /**
     * Appends the view to the layout's contentLayout container. getContentView is null before the
     * first show, so call this after show.
     */
    public void addContentView(View view) {
        ViewGroup contentLayout = (ViewGroup) getContentView().findViewById(R.id.contentLayout);
        contentLayout.addView(view);
    }
}
