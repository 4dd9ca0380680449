/*
 * Checked exception for player failures. The one-argument constructor keeps the message as given
 * and leaves the code at 0. The two-argument form appends " ErrorCode: n" unless the detail is
 * null or empty, in which case the message is empty.
 */
package com.mobile.error;

public final class PlayerException extends Exception
{
    private int errorCode = 0;

    /**
     * 构造函数。
     */
    public PlayerException()
    {
        super();
    }

    /**
     * 构造函数。
     *
     * @param detailMessage
     *            详细信息
     */
    public PlayerException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * 构造函数。
     *
     * @param detailMessage
     *            详细信息
     * @param errorCode
     *            异常码
     */
    public PlayerException(String detailMessage, int errorCode)
    {
        super(buildMessage(detailMessage, errorCode));
        this.errorCode = errorCode;
    }

    private static String buildMessage(String detailMessage, int errorCode)
    {
        // Null or "" short-circuits before the StringBuilder, so nothing is appended.
        if (null == detailMessage || "".equals(detailMessage))
        {
            return "";
        }

        StringBuilder builder = new StringBuilder(detailMessage);
        builder.append(" ").append("ErrorCode: ").append(errorCode);

        return builder.toString();
    }
}
