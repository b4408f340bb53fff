package com.example.android.trivialdrivesample.util;

/**
 * Stand-in (see IabHelper): a failed billing call.
 */
public class IabException extends Exception {
	private final IabResult result;

	public IabException(IabResult result) {
		super(result.toString());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
