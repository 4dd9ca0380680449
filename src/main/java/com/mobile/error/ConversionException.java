/*
 * Checked exception for conversion failures that appends " ErrorCode: n" to a non-empty detail
 * message. With code 12, "open failed" becomes "open failed ErrorCode: 12".
 */
package com.mobile.error;

public final class ConversionException extends Exception
{
    private int errorCode = 0;

    /**
     * 构造函数。
     */
    public ConversionException()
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
    public ConversionException(String detailMessage, int errorCode)
    {
        super(buildMessage(detailMessage, errorCode));
        this.errorCode = errorCode;
    }

    private static String buildMessage(String detailMessage, int errorCode)
    {
        // Null and empty details both produce an empty message, so the code then appears only in
        // errorCode.
        if (null == detailMessage || "".equals(detailMessage))
        {
            return "";
        }

        StringBuilder builder = new StringBuilder(detailMessage);
        builder.append(" ").append("ErrorCode: ").append(errorCode);

        return builder.toString();
    }
}
