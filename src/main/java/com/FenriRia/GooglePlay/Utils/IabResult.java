package com.FenriRia.GooglePlay.Utils;

/**
 * The outcome of a billing operation: the store's response code (0 OK, 1 user cancelled,
 * 7 already owned, ...) or one of IabHelper's own negative codes, with a message.
 */
public class IabResult
{
	private final int m_Response;
	private final String m_Message;

	public IabResult(int response, String message)
	{
		m_Response = response;
		// The code is appended to the message: (1, "User canceled.") gives "User canceled.
		// (response: 1)".
		m_Message = message + " (response: " + response + ")";
	}

	public int getResponse() { return m_Response; }
	/**
	 * Only 0 is success; every other code, negative ones included, is a failure.
	 */
	public boolean isSuccess() { return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + m_Message; }
}
