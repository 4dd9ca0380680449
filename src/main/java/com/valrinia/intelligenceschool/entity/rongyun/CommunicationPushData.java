package com.valrinia.intelligenceschool.entity.rongyun;

/**
 * 即时通讯的推送数据
 */
public class CommunicationPushData {
}
