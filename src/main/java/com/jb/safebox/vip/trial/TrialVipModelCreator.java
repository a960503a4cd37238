/*
 * Parcelable creator that rebuilds a TrialVipModel from a Parcel through the model's Parcel
 * constructor. The untyped interface methods delegate to typed helpers, and arrays come back with
 * null slots.
 */
package com.jb.safebox.vip.trial;

import android.os.Parcel;
import android.os.Parcelable;

final class TrialVipModelCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel source) {
    return createModel(source);
  }

  @Override
  public Object[] newArray(int size) {
    return createModelArray(size);
  }

  public TrialVipModel createModel(Parcel source) {
    return new TrialVipModel(source);
  }

  public TrialVipModel[] createModelArray(int size) {
    return new TrialVipModel[size];
  }
}
