/*
 * Parses a push payload in JSON into a type, the text to display and an optional data object.
 */
package com.valrinia.intelligenceschool.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    public static String DUTY_PUSH_TYPE = "DUTYPUSH";
    public static String LETTER_PUSH_TYPE = "LETTERPUSH";
    private int type;//消息类型
    private String msg;//显示的内容
    private JSONObject data;//扩展的数据

    /**
     * Throws JSONException when "type" or "msg" is missing or of the wrong type; e.g.
     * {"type":1,"msg":"hi"} gives msg "hi" and leaves data null, since "data" is optional.
     */
    public PushMessage(String data) throws JSONException {
        JSONObject jobj = new JSONObject(data);
        type = jobj.getInt("type");
        msg = jobj.getString("msg");
        if (jobj.has("data")) {
            this.data = jobj.getJSONObject("data");
        }
    }

    public String getMsg() {
        return msg;
    }
}
