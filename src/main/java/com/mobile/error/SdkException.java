/*
 * Checked exception for SDK failures. The single-argument form keeps the message unchanged with
 * code 0. The two-argument form appends " ErrorCode: n", as when HikNetPlayer throws with 1000 to
 * 1003 or the SDK's last error.
 */
package com.mobile.error;

public final class SdkException extends Exception
{
    private int errorCode = 0;

    /**
     * 构造函数。
     */
    public SdkException()
    {
        super();
    }

    /**
     * 构造函数。
     *
     * @param detailMessage
     *            详细信息
     */
    public SdkException(String detailMessage)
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
    public SdkException(String detailMessage, int errorCode)
    {
        super(buildMessage(detailMessage, errorCode));
        this.errorCode = errorCode;
    }

    private static String buildMessage(String detailMessage, int errorCode)
    {
        // An empty or null detail yields "" even when a nonzero code is passed.
        if (null == detailMessage || "".equals(detailMessage))
        {
            return "";
        }

        StringBuilder builder = new StringBuilder(detailMessage);
        builder.append(" ").append("ErrorCode: ").append(errorCode);

        return builder.toString();
    }
}
