/*
 * One Western medicine line of a prescription. Most values are strings; there are two Part lists
 * and transient references to its input row's views.
 */
package com.selnevel.www.ui.prescription.bean;

import android.widget.EditText;
import android.widget.TextView;

import com.selnevel.www.extension.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 描    述：西医处方单药品
 */
public class OrdMobileWmFeeDetailDto implements Serializable {

    public String feeDetailOrdId;
    public String prescriptionOrdId;
    public String itemId;
    public String prodId;
    public String prodName;
    public String feeName;
    public String prodSpec;
    public String usageType;
    public String buyType;
    public String singleDose;
    public String doseUnit;
    public String itemType;
    public String hospitalId;
    public String ljhyCode;
    public String retailPrice;
    public String costPrice;
    public String amount;
    public String unit;
    public String remark;
    public String genericName;
    public String prescriptionType;
    public String isBig;
    public String isSplit;
    public String splitPrice;
    public String formNum;
    public String formUnit;
    public String partNames;
    public String prodSourceHosId;
    public String frequency;
    public String userId;
    public String brandId;
    public String inquiryOrdId;
    public String prodUnit;
    public String dayNum;
    public String allowDiscount;
    public String splitUnit;
    public String totalCostPrice;
    public String prodType;

    public int totalPrice;
    public int operType;

    /**
     * Unlike in the herbal line, repeat here is not transient, so it survives serialization. Only
     * the two view fields are dropped.
     */
    public int repeat;
    public transient EditText edtNumber;//输入数量
    public transient TextView tvParts;//部位

    /**
     * This and selectOrdInspectAdviceParts are separate lists. Neither is created here, so both
     * start null until assigned.
     */
    public List<Part>ordInspectAdviceParts;
    public List<Part>selectOrdInspectAdviceParts;


    public OrdMobileWmFeeDetailDto() {
        // Same defaults as the herbal line: the add operation code, an empty amount and cleared
        // view references.
        operType = Constant.Type.INSTANCE.getADD();
        amount = "";
        repeat = 0;
        edtNumber = null;
        tvParts = null;
    }
}
