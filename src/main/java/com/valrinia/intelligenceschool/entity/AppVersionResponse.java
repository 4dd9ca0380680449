/*
 * Fixes EntityResponse's type parameter to AppVersion for version responses.
 */
package com.valrinia.intelligenceschool.entity;

import com.valrinia.intelligenceschool.net.entity.EntityResponse;

public class AppVersionResponse extends EntityResponse<AppVersion> {
    public AppVersionResponse() {
    }
}
