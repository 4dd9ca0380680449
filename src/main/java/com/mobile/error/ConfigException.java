/*
 * Checked exception for configuration failures whose message carries the error code: detail "bad
 * key" with code 7 becomes "bad key ErrorCode: 7". A null or empty detail gives an empty message,
 * though the code is still stored.
 */
package com.mobile.error;

/**
 * 配置异常。
 * 
 */
public final class ConfigException extends Exception
{
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int errorCode = 0;

	/**
	 * 构造函数。
	 */
	public ConfigException()
	{
	    super();
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param detailMessage
	 *            详细信息
	 * @param errorCode
	 *            异常码
	 */
	public ConfigException(String detailMessage, int errorCode)
	{
		super(buildMessage(detailMessage, errorCode));
		this.errorCode = errorCode;
	}

	/**
	 * 构建异常信息
	 * */
	private static String buildMessage(String detailMessage, int errorCode)
	{
		if ((null == detailMessage) || ("".equals(detailMessage)))
		{
			return "";
		}
		
		// format : detailMessage + exception code
		StringBuilder builder = new StringBuilder(detailMessage);
		builder.append(" ").append("ErrorCode: ").append(errorCode);
		
		return builder.toString();
	}

}
