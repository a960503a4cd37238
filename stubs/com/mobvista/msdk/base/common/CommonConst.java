// Stands in for the Mobvista ad SDK's constants (com.mobvista.msdk.base.common.CommonConst): the
// address of the unit-id mapping service.
package com.mobvista.msdk.base.common;

public class CommonConst {

	public static final String MAPPING_URL = "https://ads.example/mapping";
}
