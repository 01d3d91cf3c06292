/*
 * One herbal medicine line of a prescription. Price, dose and amount values are kept as strings,
 * and two transient fields serve the input screen.
 */
package com.selnevel.www.ui.prescription.bean;

import android.widget.EditText;

import com.selnevel.www.extension.Constant;

import java.io.Serializable;

/**
 * 描    述：中医处方单药品
 */
public class OrdMobileTcmFeeDetailDto implements Serializable {

    public String feeDetailOrdId;
    public String prescriptionOrdId;//处方单号
    public String inquiryOrdId;
    public String prodSpec;
    public String usageType;
    public String buyType;
    public String doseUnit;
    public String frequency;
    public String costPrice;
    public String unit;
    public String splitUnit;
    public String genericName;
    public String userId;
    public String brandId;
    public String prodType;
    public String hospitalId;
    public String ljhyCode;
    public String remark;
    public String singleDose;
    public String isSplit;
    public String splitPrice;
    public String amount;
    public String isBig;
    public String prodUnit;

    public String itemId;
    public String prodId;
    public String prodName;
    public String feeName;
    public String itemType;
    public String retailPrice;
    public String totalCostPrice;
    public int totalPrice;
    public int operType;

    /**
     * transient keeps repeat and the EditText out of Java serialization, so they read 0 and null
     * after deserializing. An Android view cannot be serialized in any case.
     */
    public transient int repeat;
    public transient EditText edtWeight;//输入重量


    public OrdMobileTcmFeeDetailDto() {
        // A new line defaults to the add operation code and an empty amount rather than null. This
        // means amount is safe to read before any input.
        operType = Constant.Type.INSTANCE.getADD();
        amount = "";
        repeat = 0;
        edtWeight = null;
    }


}
