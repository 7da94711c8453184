/*
 * Callbacks for a scan: success, a prompt message, or cancellation.
 */
package com.newland.pos.sdk.interfaces;

/**
 * 扫描接口回调
 */

public interface ScanListener {

    void onScanSucess();
    void ToastShow(Object directions);
    void onScanCancel();

}
