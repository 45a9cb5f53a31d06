/*
 * A LoginCallback tied to a PPCore instance whose result is a RegisterResult carrying the
 * LoginResult's member and apps.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.RegisterResult;

final class PPCore$22 extends PPCore.LoginCallback {

	PPCore$22 ( final PPCore context, final ApiCallback target ) {
		// Qualified superclass constructor call: context becomes the enclosing instance the inner
		// class PPCore.LoginCallback needs.
		context.super( target );
	}

	@Override
	public final RegisterResult getResult ( final LoginResult loginResult ) {
		return toRegisterResult( loginResult );
	}
	
	private static RegisterResult toRegisterResult ( final LoginResult loginResult ) {
		final RegisterResult result = new RegisterResult( loginResult.getMember() );
		result.setApps(loginResult.getApps());
		return result;
	}
}
