package com.valrinia.intelligenceschool.module.communication.message.template;

import com.valrinia.intelligenceschool.module.communication.TestMessage.TestMessage;
import com.valrinia.intelligenceschool.module.communication.TestMessage.provider.TestMessageProvider;

import io.rong.imkit.model.ProviderTag;

/**
 * TestMessage 的消息展示模板，展示方式同 TestMessageProvider
 */
@ProviderTag(
        messageContent = TestMessage.class,
        showReadState = true)
public class TestMessageTemplate extends TestMessageProvider {
}
