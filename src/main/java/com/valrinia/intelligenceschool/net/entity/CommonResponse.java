/*
 * Base of server replies: result 0 means success, any other value means failure, and msg holds the
 * text.
 */
package com.valrinia.intelligenceschool.net.entity;

public class CommonResponse
{
    public Integer result;
    public String msg;

    public boolean isSuccess()
    {
        return result == 0;
    }
}
