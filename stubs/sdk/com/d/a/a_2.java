// Stand-in for an image-loading library's loader, kept under its shrunk name (com.d.a.a_2; probably
// xUtils BitmapUtils). The app only creates one and never uses it.
package com.d.a;

import android.content.Context;

public class a_2 {

    public a_2(Context context) {
    }
}
