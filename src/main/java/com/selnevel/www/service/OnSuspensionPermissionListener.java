/*
 * Single-method contract whose one callback reports that a permission has been granted.
 */
package com.selnevel.www.service;

public interface OnSuspensionPermissionListener {
    public void onPermissionGranted();
}
