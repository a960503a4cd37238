// Stands in for the Mobvista ad SDK's per-app settings (com.mobvista.msdk.setting.Setting): how
// long a fetched unit-id mapping stays valid.
package com.mobvista.msdk.setting;

public class Setting {

	private final long mappingTimeout;

	public Setting(long mappingTimeout) {
		this.mappingTimeout = mappingTimeout;
	}

	/**
	 * In seconds.
	 */
	public long getMappingTimeout() {
		return mappingTimeout;
	}
}
