package com.evrotia.commerce.tokencoin.manager;

/**
 * The hosting product as the tokencoin servers know it: its client id and signing key, its
 * product code (part of every order number) and its ad position (which ad list it gets).
 */
public class ProductInfo {

	/**
	 * Stored as its value in the "product_type" preference, so the wall can restore it.
	 */
	public static enum ProductType {
		Safebox(0),
		GoKeyboard(1);

		private final int value;

		ProductType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * An unknown value gives Safebox.
		 */
		public static ProductType fromValue(int value) {
			for (ProductType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return Safebox;
		}
	}

	public final ProductType type;

	public final String clientId;

	public final String secretKey;

	public final String productCode;

	public final int advPosId;

	ProductInfo(ProductType type, String clientId, String secretKey, String productCode, int advPosId) {
		this.type = type;
		this.clientId = clientId;
		this.secretKey = secretKey;
		this.productCode = productCode;
		this.advPosId = advPosId;
	}

	public static ProductInfo create(ProductType type) {
		if (type == ProductType.GoKeyboard) {
			return new GoKeyboardProductInfo();
		}
		return new ProductInfo(ProductType.Safebox, "safebox", "safebox-tokencoin", "SB", 1);
	}

	/**
	 * The keyboard product; its wall shows its own banner text.
	 */
	public static class GoKeyboardProductInfo extends ProductInfo {

		GoKeyboardProductInfo() {
			super(ProductType.GoKeyboard, "keyboard", "keyboard-tokencoin", "KB", 2);
		}
	}
}
