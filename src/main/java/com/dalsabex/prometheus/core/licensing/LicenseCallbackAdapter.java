/*
 * Passes each result of a Play licensing check on to a LicenseListener given at construction. The
 * adapter keeps no state of its own. A null listener is accepted here but throws on the first
 * callback.
 */
package com.dalsabex.prometheus.core.licensing;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public class LicenseCallbackAdapter implements LicenseCheckerCallback {
	
	private LicenseListener listener;

	public static abstract class LicenseListener {
		public abstract void onAllow(int response_code);
		public abstract void onDisallow(int response_code);
		public abstract void onError(int response_code);
	}
	
	public LicenseCallbackAdapter(LicenseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void allow(int response_code) {
		listener.onAllow(response_code);
	}

	@Override
	public void applicationError(int response_code) {
		listener.onDisallow(response_code);

	}

	@Override
	public void dontAllow(int response_code) {
		listener.onError(response_code);

	}

}
