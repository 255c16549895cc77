/*
 * Holds a success-or-error outcome with one string: the value on success, or the message on error.
 * The no-argument error carries an empty string.
 */
package it.obderix.sealux.helpers;

import android.support.annotation.NonNull;

public class StringResult {
	private boolean isSuccess;

    private String result;

    private StringResult(boolean isSuccess, String result)
    {
        this.isSuccess = isSuccess;
        this.result = result;
    }

    public static StringResult success(@NonNull String result)
    {
    	return new StringResult(true, result);
    }

    public static StringResult error(@NonNull String error)
    {
    	return new StringResult(false, error);
    }

    public static StringResult error()
    {
    	return new StringResult(false, "");
    }

    public boolean isSuccess()
    {
        return isSuccess;
    }

    public String getResult()
    {
    	return result;
    }

	/**
	 * An error result is never the same as any value, even when its message matches.
	 */
	public boolean isSameAs(@NonNull String value) {
		return isSuccess() && result.equals(value);
	}
}
