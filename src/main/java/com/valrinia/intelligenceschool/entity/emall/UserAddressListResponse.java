/*
 * Concrete ListResponse subclass that fixes its element type to UserAddressData.
 */
package com.valrinia.intelligenceschool.entity.emall;

import com.valrinia.intelligenceschool.net.entity.ListResponse;

public class UserAddressListResponse extends ListResponse<UserAddressData> {
}
