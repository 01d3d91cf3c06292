package com.selnevel.www.ui.mine.bean;

/**
 * Description  历史记录
 */
public class RecordList {
    /**
     * Amount is text in fen: "1500" means 15.00 yuan.
     */
    public String amount;  //提现金额（单位：分）
    public Long createDate; //提现申请日期
}
