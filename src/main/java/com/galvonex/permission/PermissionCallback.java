package com.galvonex.permission;

import java.util.List;

/**
 * 运行时权限申请结果回调。
 */
public interface PermissionCallback {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
