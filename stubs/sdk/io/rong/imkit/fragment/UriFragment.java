// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A kit screen told what to show by a rong:// URI, kept in its arguments.
 */
public class UriFragment extends Fragment {
    private static final String RONG_URI = "RongUri";

    public void setUri(Uri uri) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putParcelable(RONG_URI, uri);
    }

    public Uri getUri() {
        Bundle args = getArguments();
        return args == null ? null : (Uri) args.getParcelable(RONG_URI);
    }
}
