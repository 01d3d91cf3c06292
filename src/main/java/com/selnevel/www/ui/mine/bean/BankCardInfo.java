/*
 * Bank card details held as plain public fields with no logic. colorState is the only numeric
 * field.
 */
package com.selnevel.www.ui.mine.bean;

public class BankCardInfo {
    public String bankCardAccountId;
    public String bankCardAccountName;
    public String bankCardNo;
    public String bankCardPhone;
    public String bankName;
    public String bankOutlets;
    public int colorState;
    public String doctorBankCardId;
    public String logoCode;
    public String logoUrl;
}
