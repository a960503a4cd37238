/*
 * Parcelable creator that rebuilds AccountInfo through its Parcel constructor and allocates
 * AccountInfo arrays, so the raw Object signatures still yield AccountInfo instances.
 */
package com.evrotia.commerce.tokencoin.account;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountInfoCreator implements Parcelable.Creator {

	AccountInfoCreator() {
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return newAccountInfoArray(size);
	}

	public AccountInfo readFromParcel(Parcel parcel) {
		return new AccountInfo(parcel);
	}

	public AccountInfo[] newAccountInfoArray(int size) {
		return new AccountInfo[size];
	}

}
