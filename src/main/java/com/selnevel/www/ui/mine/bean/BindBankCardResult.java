package com.selnevel.www.ui.mine.bean;

/**
 * Description  银行卡绑定返回结果
 */
public class BindBankCardResult {
    public String message;//校验结果
    public String phone;//当前用户手机号
    /**
     * result has no stated format here; message carries the check outcome.
     */
    public String result;
}
