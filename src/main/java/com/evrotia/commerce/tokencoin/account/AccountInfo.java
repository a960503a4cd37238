/*
 * Holds one user's gmail, account id and two coin balances, and moves them across Parcel
 * boundaries. The Parcel constructor and writeToParcel must keep the same field order (gmail,
 * accountId, integral, bonus) because the parcel is read back by position. bonus starts at -1
 * while integral starts at 0. Unlike the other setters, setBonus does not log.
 */
package com.evrotia.commerce.tokencoin.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.jb.ga0.commerce.util.LogUtils;

/**
 * 描述GO用户账号的相关信息
 */
public class AccountInfo implements Parcelable {

	private String gmail;
	//GO账号
	private String accountId;
	//代币数
	private int integral = 0;
	//海币数
	private int bonus = -1;

	public AccountInfo() {
	}

	public AccountInfo(Parcel parcel) {
		gmail = parcel.readString();
		accountId = parcel.readString();
		integral = parcel.readInt();
		bonus = parcel.readInt();
	}

	public String getGmail() {
		return gmail;
	}

	public void setGmail(String gmail) {
		this.gmail = gmail;
		LogUtils.d("tokencoin", "AccountInfo::setGmail-->gmail:" + gmail);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
		LogUtils.d("tokencoin", "AccountInfo::setAccountId-->accountId:" + accountId);
	}

	/**
	 * @return 代币数 (免费积分)
	 */
	public int getIntegral() {
		return integral;
	}

	/**
	 * @param integral
	 *            代币数（免费积分）
	 */
	public void setIntegral(int integral) {
		this.integral = integral;
		LogUtils.d("tokencoin", "AccountInfo::setIntegral-->integral:" + integral);
	}

	/**
	 * @return 海币数 (付费积分)
	 */
	public int getBonus() {
		return bonus;
	}

	/**
	 * @param bonus
	 *            海币数 (付费积分)
	 */
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gmail);
		dest.writeString(accountId);
		dest.writeInt(integral);
		dest.writeInt(bonus);
	}

	/**
	 * Creator the platform looks up to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new AccountInfoCreator();
}
