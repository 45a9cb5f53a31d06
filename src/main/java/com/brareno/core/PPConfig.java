/*
 * Holds an app's settings: app id, key and secret, the target API server and country, the
 * adult-auth flag, and an OptionalConfig of tunables. The constructor keeps its own copy of the
 * optional settings, so later changes to the caller's instance don't reach this config. It also
 * builds a read-only map of the three credentials once, and toMap returns that same map.
 */
package com.brareno.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PPConfig {

	public static enum PG {
		PAYGATE,
		MOBILI,
		MOP,
		CHINAPAYMENT,
		TSTORE,
		GOOGLEPLAY,
		OLLEHMARKET,
		OZSTORE,
	}
	
	public static enum ScreenOrientation {
		UNDEFINED( 0 ), PORTRAIT( 1 ), LANDSCAPE( 2 ), ;
		
		public final int configOrientation;
		private ScreenOrientation ( final int co ) {
			configOrientation = co;
		}
	}

	public static class OptionalConfig implements Cloneable {
		
		public ScreenOrientation screenOrientation = ScreenOrientation.LANDSCAPE;
		public boolean isStandalone = false;
		
		// used on payment
		public PG pg = PG.PAYGATE;
		public LogLevel logLevel = LogLevel.WARN;
		
		
		public String cacheDirPath = null;
		
		// Google Cloud Messaging sender id
		public String gcmSenderId = null;

		@Override
		public final OptionalConfig clone () {
			final OptionalConfig result = new OptionalConfig();
			result.screenOrientation = screenOrientation;
			result.isStandalone = isStandalone;
			result.pg = pg;
			result.logLevel = logLevel;
			result.cacheDirPath = cacheDirPath;
			result.gcmSenderId = gcmSenderId;
			return result;
		}
	}

	public final long appId;
	public final String appKey;
	public final String appSecret;
	public final ApiServer targetServer;
	public final Country targetCountry;
	public final boolean adultAuthRequired;

	public final OptionalConfig optionalConfig;
	
	Map<String, String> map;

	public PPConfig ( final long appId, final String appKey, final String appSecret, final ApiServer targetServer, final Country targetCountry,
			final boolean adultAuthRequired, final OptionalConfig optionalConfig ) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = targetServer;
		this.targetCountry = targetCountry;
		this.adultAuthRequired = adultAuthRequired;
		
		// A null argument yields the defaults: LANDSCAPE, not standalone, PAYGATE, WARN, and no
		// cache path or sender id.
		if ( optionalConfig == null ) {
			this.optionalConfig = new OptionalConfig();
		} else {
			this.optionalConfig = optionalConfig.clone();
		}

		// Must run after appId, appKey and appSecret are assigned, because the map captures their
		// values at this moment.
		buildMap();
	}
	
	private void buildMap() {
		map = new HashMap<String, String>();
		// The id is stored as decimal text, e.g. 42 becomes "42"; a null key or secret is kept as
		// a null value, which HashMap allows.
		map.put( "app_id", Long.toString( appId ) );
		map.put( "app_key", appKey );
		map.put( "app_secret", appSecret );
		// After wrapping, any put on the map returned by toMap throws
		// UnsupportedOperationException.
		map = Collections.unmodifiableMap( map );
	}
	
	public static enum ApiServer {
		DEV,
		QA,
		REAL,
		REAL_GLOBAL
	}

	public final Map<String, String> toMap () {
		return map;
	}

	public static enum Country {

		/**
		 * CHN and GLOBAL both map to USD, so the currency alone does not identify the country.
		 */
		KOR( "KRW" ), JPN( "JPY" ), CHN( "USD" ), GLOBAL( "USD" );

		public final String currency;
		
		private Country ( final String currency ) {
			this.currency = currency;
		}
	}

}
