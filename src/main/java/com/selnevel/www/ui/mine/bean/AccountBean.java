package com.selnevel.www.ui.mine.bean;

import java.io.Serializable;

public class AccountBean  implements Serializable {
    public String doctorId ;                    //医生id

    public String brandId ;                     //品牌id

    public String doctorWalletId ;               //医生钱包id

    public String doctorName ;                  //医生姓名

   public SecAppDoctorBankCard secAppDoctorBankCard ;  //医生银行卡信息

	 public int state ;                             //状态

     /**
      * Money fields are in fen, e.g. 1000 is 10.00 yuan. frozenAmount is a String while the others
      * are int, so parse it before any arithmetic.
      */
     public int minAmount ;                        //最小提现金额 分

     public int accountBalance ;                  //账户余额 分

     public String frozenAmount;                     //冻结金额 分

     public int withdrawalAmount ;                   //已提现金额 分

     public int totalHistoricalAmount ;             //历史累计总金额

     public String remark ;                         //备注说明

     public int hasBankCard;                        //是否有绑定银行卡 0 无；1 有
     public int hasWithdrawalAmount;            //是否有达成提现 0 无；1 有

}
