/*
 * A RecordBase subtype wrapping a private integer list that starts empty.
 */
package com.c.vmsnet;

import com.sdk.vmsnet.bean.url.base.RecordBase;

import java.util.ArrayList;
import java.util.List;

public class IntegerListHolder extends RecordBase {

    private List<Integer> values;

    public IntegerListHolder() {
        this.values = new ArrayList<>();
    }

}
