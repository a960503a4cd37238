/*
 * Filters the stored site icons against the site name as the user types, then shows or hides the
 * match layer with the results; only afterTextChanged does any work.
 */
package com.jb.safebox.main.password.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.utils.LogUtil;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Text watcher for updating matching site list when user wants to input a site name.
 */
class SiteNameWatcher implements TextWatcher {
    final URLAccountEditView owner;

    SiteNameWatcher(URLAccountEditView owner) { this.owner = owner; }

    @Override
    public void afterTextChanged(Editable s) {
        //Skip matching when the text is the current site or account name.
        if ((owner.iconBean != null && owner.iconBean.getSiteName().equals(s.toString()))
                || (owner.account != null && owner.account.getName().equals(s.toString()))) { return; }

        // For non-empty text, collects every site whose name contains the typed text, ignoring
        // case; typing "SHOP" matches a site named "myshop".
        if (!s.toString().equals("") &&!s.toString().isEmpty()) {
            // Each change rescans the full list from the password list manager, so the cost grows
            // with the number of stored sites.
            List<SiteIcon> iconBeanList = AppDataManager.getInstance().getPasswordListManager().getItems();
            List<SiteIcon> results = new ArrayList<>();
            LogUtil.logAlpha("iconBeanList:"+iconBeanList.size());
            for(SiteIcon bean : iconBeanList) {
                LogUtil.logAlpha("bean.getSiteName().toLowerCase():"+bean.getSiteName()+" s.toString().toLowerCase():"+s.toString().toLowerCase());
                if(bean.getSiteName().toLowerCase().contains(s.toString().toLowerCase())){
                    results.add(bean);
                }
            }
            if(results.size()>0){
                // The matches reach the match layer through the callback's data field; with no
                // matches, or with empty text, the layer is hidden instead of showing an empty
                // list.
                Layer.LayerAnimationCallback options = new Layer.LayerAnimationCallback();
                options.data = results;
                ViewLayerManager.getInstance().showLayerWith(R.id.layer_url_match, options);
            } else {
                ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
            }
        } else {
            ViewLayerManager.getInstance().hideLayer(R.id.layer_url_match);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
