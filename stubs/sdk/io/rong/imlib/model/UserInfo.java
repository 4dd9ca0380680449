// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A user as the IM kit shows it: id, name and portrait.
 */
public class UserInfo {
    private String userId;
    private String name;
    private Uri portraitUri;

    public UserInfo(String id, String name, Uri portraitUri) {
        this.userId = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
