/*
 * Base fragment that inflates its layout once per instance and reuses that view when the
 * fragment's view is recreated. initViews and initData therefore run only on the first inflation.
 * getArguments is read once in onCreate and passed to initArguments. Permission results go through
 * EasyPermissions, and the default callbacks only log.
 */
package com.valrinia.intelligenceschool.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseFragment extends Fragment implements EasyPermissions.PermissionCallbacks
{
    /**
     * Kept across onDestroyView and onCreateView calls, so the inflated layout and its
     * initialisation are reused instead of rebuilt.
     */
    protected View rootView;
    protected Bundle arguments;

    protected abstract int getLayoutId();

    protected void initArguments(Bundle bundle)
    {
    }

    protected void initData()
    {
    }

    protected void initViews(View view)
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Holds whatever getArguments returns, which is null when no arguments were set;
        // initArguments must handle that.
        arguments = getArguments();
        initArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again. Re-adding it while still attached would throw
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView);
            initData();
        }

        return rootView;
    }

    /**
     * Searches only inside rootView, so it works only after onCreateView has inflated it.
     */
    protected <T extends View> T findView(int resId)
    {
        return (T) rootView.findViewById(resId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to this fragment's onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseFragment.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        Log.d(BaseFragment.this.getClass().getSimpleName(), "onPermissionsGranted:" + requestCode + ":" + perms.size());

    }

    @Override
    public void onPermissionsDenied(final int requestCode, @NonNull List<String> perms)
    {
        Log.d(BaseFragment.this.getClass().getSimpleName(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }
}
