/*
 * Single-method contract; UpdateService implements it by posting a permission-dialog request on an
 * event bus.
 */
package com.selnevel.www.service;

public interface OnPermissionListener {
    public void showPermissionDialog();
}
