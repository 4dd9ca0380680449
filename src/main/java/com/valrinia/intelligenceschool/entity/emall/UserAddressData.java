/*
 * Serializable address record whose fields are all Strings, so the default flag is compared as
 * text and not as a boolean.
 */
package com.valrinia.intelligenceschool.entity.emall;

import java.io.Serializable;

public class UserAddressData implements Serializable {
    //地址id
	public String addrId;
    //省市区的区域
	public String region;
    //街道
	public String street;
    //详细地址
	public String address;
    //联系人的电话
	public String phone;
    //是否默认(y默认，n不是)
	public String isDefault;
    //收件人
	public String consignee;
	/**
	 * The owner id and the two timestamps carry no comment and are also plain Strings.
	 */
	public String userId;
	public String createTime;
	public String lastTime;
}
