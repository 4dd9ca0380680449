// Stand-in for the Hikvision VMS client SDK (com.sdk.vmsnet): the base of the SDK's record beans.
package com.sdk.vmsnet.bean.url.base;

public class RecordBase {
}
