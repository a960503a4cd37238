/*
 * Order record plus three factories that stamp the current account id from AccountManager.
 * createDefault builds a type-1 sync order with 0 coins and the current millis as its number.
 * createOpenOrder (type 2) and createCommodityOrder (type 3) add coins, a readable description and
 * a generated order number. The first two factories use state -1, while commodity orders take the
 * commodity's own state.
 */
package com.evrotia.commerce.tokencoin.order;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 表示一个订单，订单有3种类型：
 * <br>&nbsp;&nbsp;1.积分同步的订单；
 * <br>&nbsp;&nbsp;2.广告订单：记录用户打开广告获取到的积分；
 * <br>&nbsp;&nbsp;3.消费记录订单：记录用户兑换商品所消费的积分；
 */
public class Order {

	private String id;

	// 类型
	private int type;

	// 订单积分
	private int coins;

	/**
	 * orderNo由：日期-产品编码-hash(time-account-name)组成
	 */
	private String orderNo;

	// 订单描述
	private String description;

	// 订单状态
	private int state;

	private String name;

	public Order() {
	}

	public Order(String id, int type, int coins, String orderNo, String description,
			int state, String name) {
		this.id = id;
		this.type = type;
		this.coins = coins;
		this.orderNo = orderNo;
		this.description = description;
		this.state = state;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static Order createDefault(Context context) {
		Order order = new Order(AccountManager.getInstance(context).getInfo().getAccountId(),
				1,
				0,
				"" + System.currentTimeMillis(),
				"",
				-1,
				"");
		return order;
	}

	public static Order createOpenOrder(Context context, int coins, String name) {
		// Example: name "Foo" with 10 coins gives "open Foo to get 10 coins".
		String description = "open " + name + " to get " + coins + " coins";
		Order order = new Order(AccountManager.getInstance(context).getInfo().getAccountId(),
				2,
				coins,
				generateOrderNo(context, name),
				description,
				-1,
				name);
		return order;
	}

	public static Order createCommodityOrder(Context context, CommodityInfo commodity) {
		// The commodity price is the order's coin amount, so a price of 30 gives "use 30 coins to
		// get " followed by the name.
		String description = "use " + commodity.price + " coins to get " + commodity.name;
		Order order = new Order(AccountManager.getInstance(context).getInfo().getAccountId(),
				3,
				commodity.price,
				generateOrderNo(context, commodity.name),
				description,
				commodity.state,
				commodity.name);
		return order;
	}

	@Override
	public String toString() {
		// Only the id is printed, so logs show the account rather than the order number.
		return "id:" + id;
	}

	/**
	 * Builds yyyyMMdd-productCode-hash, where the hash is the CommonUtils.sha1 result of
	 * millis-accountId-postfix. Example: with account id A and postfix Foo, the hashed input is
	 * the current millis followed by -A-Foo. A null account id enters the input as the text null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String generateOrderNo(Context context, String orderNoPostfix) {
		final String Separtor = "-";
		String dataStr = "" + System.currentTimeMillis() + Separtor
				+ AccountManager.getInstance(context).getInfo().getAccountId() + Separtor
				+ orderNoPostfix;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");//日期，如：20141104
		String productCode = ProductInfoManager.getInstance().getProductInfo().productCode;
		String result = com.jb.utils.CommonUtils.sha1(dataStr);
		result = sdf.format(new Date()) + Separtor + productCode + Separtor + result;
		return result;
	}
}
