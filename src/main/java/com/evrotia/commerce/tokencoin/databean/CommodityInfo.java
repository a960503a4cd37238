package com.evrotia.commerce.tokencoin.databean;

/**
 * Something the user can get for coins, such as some days of VIP.
 */
public class CommodityInfo {

	/**
	 * Shown to the user and sent with the exchange order.
	 */
	public String name;

	/**
	 * The coins the exchange order takes from the account.
	 */
	public int price;

	/**
	 * Copied into the exchange order's state.
	 */
	public int state;

	/**
	 * The coins shown to the user for this commodity (the wall's banner tip).
	 */
	public int coins;

	public CommodityInfo() {
	}

	public CommodityInfo(String name, int price, int coins) {
		this.name = name;
		this.price = price;
		this.coins = coins;
	}

	@Override
	public String toString() {
		return "CommodityInfo[name:" + name + ", price:" + price + ", coins:" + coins + ", state:" + state + "]";
	}
}
