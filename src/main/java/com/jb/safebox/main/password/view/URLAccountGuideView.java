/*
 * A guide screen that offers six site templates and an OK button. On inflation it loads site icons
 * through UrlAccountHelper and shows the first six as name labels with images. Tapping a label
 * posts a PasswordEntryHolder carrying that SiteIcon on the default EventBus, and OK posts a
 * TokenMarker.
 */
package com.jb.safebox.main.password.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.safebox.PasswordEntryHolder;
import com.jb.safebox.R;
import com.jb.safebox.TokenMarker;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.main.password.db.SiteIcon;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class URLAccountGuideView extends RelativeLayout implements View.OnClickListener {
    /**
     * Parallel arrays: index i pairs a label with its image and with the i-th loaded SiteIcon.
     */
    private static final int[] itemIds = new int[]{R.id.url_guide_item1, R.id.url_guide_item2,
            R.id.url_guide_item3, R.id.url_guide_item4, R.id.url_guide_item5, R.id.url_guide_item6};
    private static final int[] imageIds = new int[]{R.id.url_guide_img1, R.id.url_guide_img2,
            R.id.url_guide_img3, R.id.url_guide_img4, R.id.url_guide_img5, R.id.url_guide_img6};

    private TextView okButton;
    private List iconBeans;
    private TextView[] itemViews = new TextView[6];
    private ImageView[] imageViews = new ImageView[6];

    private Context context;

    public URLAccountGuideView(Context context, Context context1) {
        super(context);
        this.context = context1;
    }

    public URLAccountGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        okButton = (TextView) findViewById(R.id.url_guide_ok);
        okButton.setOnClickListener(this);

        iconBeans = UrlAccountHelper.loadSiteIcons();
        // With no list or fewer than six icons, the labels are never looked up or given listeners.
        // Only the OK button then responds, and itemViews stays all null.
        if (iconBeans == null || iconBeans.size() < 6) return;

        for (int i = 0; i < 6; i++) {
            itemViews[i] = (TextView) findViewById(itemIds[i]);
            itemViews[i].setOnClickListener(this);
            itemViews[i].setText(((SiteIcon) iconBeans.get(i)).getSiteName());

            imageViews[i] = (ImageView) findViewById(imageIds[i]);
            ImageLoader.getInstance().displayImage(((SiteIcon) iconBeans.get(i)).getIconUrl(), imageViews[i]);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            EventBus.getDefault().post(new TokenMarker());
        } else {
            // Labels are matched by identity, and the matching index selects the SiteIcon from
            // iconBeans.
            for (int i = 0; i < 6; i++) {
                if (view == itemViews[i]) {
                    EventBus.getDefault().post(new PasswordEntryHolder((SiteIcon) iconBeans.get(i)));
                }
            }
        }
    }
}
