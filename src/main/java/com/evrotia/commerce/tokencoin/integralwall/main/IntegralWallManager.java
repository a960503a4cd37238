package com.evrotia.commerce.tokencoin.integralwall.main;

import android.content.Context;

import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.PurchaseCallback;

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
    // Callbacks are never removed here, so a callback registered for one exchange also hears the
    // results of later exchanges.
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
      // delivery without a ConcurrentModificationException.
      list = (ArrayList<PurchaseCallback>) callbacks.clone();
    }
    for (PurchaseCallback callback : list) {
      callback.onPurchaseFailure(info, reason);
    }
  }

  @Override
  public void onPurchaseSuccess(CommodityInfo info) {
    ArrayList<PurchaseCallback> list = null;
    synchronized (lock) {
      // Same snapshot rule as onPurchaseFailure.
      list = (ArrayList<PurchaseCallback>) callbacks.clone();
    }
    for (PurchaseCallback callback : list) {
      callback.onPurchaseSuccess(info);
    }
  }

}
