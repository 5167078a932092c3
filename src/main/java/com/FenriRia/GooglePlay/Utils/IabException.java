package com.FenriRia.GooglePlay.Utils;

/** Thrown by the synchronous billing calls; carries the failed result. */
public class IabException extends Exception
{
	private final IabResult m_Result;

	public IabException(int response, String message)
	{
		this(new IabResult(response, message));
	}

	/**
	 * The message is the result's text, so getMessage also shows the response code.
	 */
	public IabException(IabResult result)
	{
		super(result.toString());
		m_Result = result;
	}

	public IabResult getResult() { return m_Result; }
}
