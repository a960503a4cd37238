package com.evrotia.commerce.tokencoin.manager;

/**
 * Holds the product the SDK was initialised for (TokenCoinApi.init).
 */
public class ProductInfoManager {

	private static ProductInfoManager instance;

	private ProductInfo productInfo;

	private ProductInfoManager() {
	}

	public static synchronized ProductInfoManager getInstance() {
		if (instance == null) {
			instance = new ProductInfoManager();
		}
		return instance;
	}

	/**
	 * Before init, this app's own product.
	 */
	public synchronized ProductInfo getProductInfo() {
		if (productInfo == null) {
			productInfo = ProductInfo.create(ProductInfo.ProductType.Safebox);
		}
		return productInfo;
	}

	public synchronized void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}
}
