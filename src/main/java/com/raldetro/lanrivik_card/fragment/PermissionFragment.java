/*
 * Explains and requests the camera permission while sitting in fragment_container. onCreate
 * removes the fragment right away if the permission is already held; otherwise it starts the
 * request, and only in that case is the description layout inflated. Once the request is answered,
 * granted or not, the fragment removes itself. The description survives re-creation through the
 * arguments bundle.
 */
package com.raldetro.lanrivik_card.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldetro.lanrivik_card.R;

/**
 * 用于请求授权的类
 */
public class PermissionFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Cleared in onCreate when the permission is already granted, so no view is created for a
     * fragment that is being removed.
     */
    private boolean mShow = true;

    private String mDescription;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String DESCRIPTION = "description";

    /**
     * For the fragment manager when it re-creates the fragment: the description comes back from the
     * arguments.
     */
    public PermissionFragment() {
    }

    public PermissionFragment(String description) {
        mDescription = description;
        Bundle arguments = new Bundle();
        arguments.putString(DESCRIPTION, description);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDescription = requireArguments().getString(DESCRIPTION);
        // Uses the platform Activity.checkSelfPermission, which needs API level 23 or later.
        if (requireActivity().checkSelfPermission(PERMISSION_CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            mShow = false;
            //已获取权限则直接移除该Fragment
            getParentFragmentManager().beginTransaction().remove(this).commit();
        } else {
            requestPermissions(new String[]{PERMISSION_CAMERA}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        if (mShow) {
            view = inflater.inflate(R.layout.fragment_permission, null);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mShow) {
            TextView tvDescription = view.findViewById(R.id.tv_description);
            tvDescription.setText(mDescription);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not read here; the fragment removes itself whatever the answer.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    //显示要申请的权限的说明
    public final void show(FragmentManager fragmentManager) {
        // Added with a null tag into fragment_container, so the host layout must contain that id.
        fragmentManager.beginTransaction().add(R.id.fragment_container, this, null).commit();
    }
}
