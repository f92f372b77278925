// Stand-in for the image-server client's error (ISPack.ISUtil): a failed transfer, with its code.
package ISPack.ISUtil;

public class JPISException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int errorCode;
	/** The message, as the callers read it. */
	public String m_strMsg;

	public JPISException(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
		this.m_strMsg = message;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
