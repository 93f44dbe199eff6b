/*
 * Carries an IabResult so that catch sites can report its response code.
 */
package com.soldevel.passport.model.billing;

public class IabException extends Exception {
	private final IabResult result;

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
