package com.evrotia.commerce.tokencoin.integralwall.main;

import android.content.Context;

import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager.PurchaseCallback;

import java.util.ArrayList;

/**
 * Passes itself to TokenCoinManager as the only purchase callback, then sends each result on to
 * every callback registered with it.
 */
public class IntegralWallManager implements PurchaseCallback {
  private static IntegralWallManager instance;

  private ArrayList<PurchaseCallback> callbacks = new ArrayList<PurchaseCallback>();
  private byte[] lock = new byte[0];
  
  private IntegralWallManager() { }
  
  public static IntegralWallManager getInstance() {
    if (instance == null) {
      instance = new IntegralWallManager();
    }
    return instance;
  }
  
  /**
   * 调用支付
   * 
   * @param context
   * @param type
   * @param info
   * @param callback PurchaseCallback
   */
  public void exchange(Context context, int type, CommodityInfo info, PurchaseCallback callback) {
    // Each callback hears the result of the exchange it came with; delivery removes it.
    addCallback(callback);
    TokenCoinManager.getInstance(context).exchange(context, type, info, this);
  }
  
  private void addCallback(PurchaseCallback callback) {
    if (callback != null) {
      synchronized (lock) {
        // Null and duplicate callbacks are skipped, so each callback hears a result only once.
        if (!callbacks.contains(callback)) {
          callbacks.add(callback);
        }
      }
    }
  }
  
  @Override
  public void onPurchaseFailure(CommodityInfo info, int reason) {
    ArrayList<PurchaseCallback> list = null;
    synchronized (lock) {
      // Callbacks are notified from a copy taken under the lock, so a callback can register during
      // delivery without a ConcurrentModificationException. They are then removed, so none hears a
      // later exchange's result as well.
      list = (ArrayList<PurchaseCallback>) callbacks.clone();
      callbacks.clear();
    }
    for (PurchaseCallback callback : list) {
      callback.onPurchaseFailure(info, reason);
    }
  }

  @Override
  public void onPurchaseSuccess(CommodityInfo info) {
    ArrayList<PurchaseCallback> list = null;
    synchronized (lock) {
      // Same snapshot and removal rule as onPurchaseFailure.
      list = (ArrayList<PurchaseCallback>) callbacks.clone();
      callbacks.clear();
    }
    for (PurchaseCallback callback : list) {
      callback.onPurchaseSuccess(info);
    }
  }

}
