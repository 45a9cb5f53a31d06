/*
 * Key names for extra purchase information, grouped by store or payment provider.
 */
package com.brareno.ui;

public interface PurchaseExtraInfoConsts {

	/**
	 * Interface constants are implicitly public static final, and three keys here share the value
	 * app_id.
	 */
	static final String REQUIRED_INVOLVE_PP_SERVER = "involve_server";

	// tstore
	public static final String TSTORE_APPLICATION_ID = "app_id";

	// olleh
	public static final String OLLEH_APPLICATION_ID = "app_id";

	// mop
	public static final String MOP_APP_ID = "mopAppId";

	// oz
	public static final String OZ_SERVER_TYPE = "server_type";
	public static final String OZ_APPLICTION_ID = "app_id";

}
