/*
 * Manages layer views stacked in one container. showLayer finds a child by id or has the factory
 * build one, inserts it below an optional protect view, and plays the layer's show animation.
 * hideLayer asks the layer to hide; when that returns true, the view is set GONE and a posted
 * ViewRemoveTask later removes it. Key presses go from the top layer down until one consumes them.
 * init must supply the container first; dispatchKey reads it without a null check.
 */
package com.jb.utils.view;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jb.utils.BaseApplication;
import com.jb.safebox.R;

public class ViewLayerManager{

    private static ViewLayerManager sInstance = null;
    /**
     * Package-private so that ViewRemoveTask can remove views from it.
     */
    ViewGroup container = null;
    private Layer.LayerFactory factory = null;

    public void init(ViewGroup container, Layer.LayerFactory factory){
        this.container = container;
        this.factory = factory;
    }

    /**
     * The lock is taken only here, and the null check is repeated inside so that two racing
     * callers still create a single instance.
     */
    private synchronized static void createInstance(){
        if (sInstance == null){
            sInstance = new ViewLayerManager();
        }
    }

    public static ViewLayerManager getInstance(){
        if (sInstance == null){
            createInstance();
        }
        return sInstance;
    }

    public View findView(int viewId){
        if (container == null){
            return null;
        }else{
            return container.findViewById(viewId);
        }
    }

    public boolean isVisible(int viewId){
        View view = findView(viewId);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void showLayer(int viewId){
        showLayerWith(viewId, null);
    }

    public void showLayerWith(int viewId, Layer.LayerAnimationCallback callback){
        if (container == null || factory == null){
            return;
        }
        View view = container.findViewById(viewId);
        if (view == null) {
            // The new view gets the requested id so later lookups find it, and this manager is
            // stored as a tag for obtainLayerManager to read back.
            view = (View) factory.createLayer(viewId);
            if (view!=null){
                view.setId(viewId);
                view.setTag(R.id.layer_manager_tag,this);
            }
        }
        if (view != null) {
            ViewParent parent = view.getParent();
            // A view can have only one parent, so it is detached from any other parent before
            // being added here.
            if (parent != null && parent != container) {
                ((ViewGroup) parent).removeView(view);
                parent = null;
            }
            if (parent == null){
                View protect = findView(R.id.layer_protect);
                // An index of -1 appends the view as the topmost child. If a protect view exists,
                // the layer takes its index instead, so protect stays above it; for example, with
                // protect at 3, the layer goes to 3 and protect moves to 4.
                int index = -1;
                if (null != protect){
                    index = container.indexOfChild(protect);
                }
                container.addView(view, index);
            }
            // A default callback is supplied so that show and hide never receive null.
            if (null == callback){
                callback = new Layer.LayerAnimationCallback();
            }
            ((Layer)view).show(callback);
        }
    }

    public void hideLayer(int viewId){
        hideLayerWith(viewId, null);
    }

    public void hideLayerWith(int viewId, Layer.LayerAnimationCallback callback){
        if (container == null){
            return;
        }
        View view = container.findViewById(viewId);
        if (view != null) {
            if (null == callback){
                callback = new Layer.LayerAnimationCallback();
            }
            // Only a true result dismisses the view here; with false, this method leaves the view
            // as it is.
            if (((Layer)view).hide(callback)){
                dismissView(view);
            }
        }
    }

    public void dismissView(View view){
        view.clearAnimation();
        view.setVisibility(View.GONE);
        // The view is hidden at once but removed in a later posted task, so until then it is still
        // a child of the container.
        BaseApplication.post(new ViewRemoveTask(this, view));
    }

    public boolean dispatchKey(int key){
        // The loop walks from the last child, which is drawn on top, down to the first, so the
        // topmost layer gets the first chance to consume the key.
        for (int index = container.getChildCount() - 1; index >= 0; index--){
            View view = container.getChildAt(index);
            if (view instanceof Layer){
                Layer layer = (Layer) view;
                boolean consumed = false;
                switch (key){
                    case KeyEvent.KEYCODE_BACK:
                        consumed = layer.onBackPressed();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        consumed = layer.onMenuPressed();
                        break;
                    case KeyEvent.KEYCODE_HOME:
                        consumed = layer.onHomePressed();
                        break;
                    // Keys other than back, menu and home are never consumed.
                    default:
                        break;
                }
                if (consumed){
                    return true;
                }
            }
        }
        return false;
    }

    public static ViewLayerManager obtainLayerManager(Layer layer){
        if (!(layer instanceof View)){
            throw new RuntimeException("obtainLayerManager must input a View implements ILayer");
        }
        // Returns null for a layer that did not come from this manager's factory path, because
        // only that path sets the tag.
        return (ViewLayerManager) ((View)layer).getTag(R.id.layer_manager_tag);
    }

}
