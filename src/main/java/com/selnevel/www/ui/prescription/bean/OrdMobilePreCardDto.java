/*
 * Carries the parameters for clearing or deleting cart entries before a prescription is deleted,
 * plus cart values returned afterwards. There are three constructors that fill progressively more
 * fields, and any field a constructor omits stays null.
 */
package com.selnevel.www.ui.prescription.bean;

import java.io.Serializable;

/**
 * Description 删除处方前需要主动调用删除购物车的参数封装在这里
 */
public class OrdMobilePreCardDto implements Serializable {

    /**
     * Stored as a String, so the codes are sent as the text "0" or "1", not as numbers.
     */
    public String type; 	//0 清空,1删除
    public String preCardOrdId; //购物车主表id
    public String inquiryOrdId; //问诊订单id
    public String brandId;//品牌Id
    public String prescriptionOrdIdStr;//删除购物车返回的处方id
    public Integer preType; //处方单类型

    public String leadId;//线索id（操作后返回购物车）
    public String needAuth;//是否需要实名认证（操作后返回购物车）
    public String totalPrice;//总金额（操作后返回购物车）

    /**
     * Leaves leadId, needAuth and totalPrice null. Use the nine-argument form when those values
     * must be set.
     */
    public OrdMobilePreCardDto(String type, String preCardOrdId, String inquiryOrdId, String brandId, String prescriptionOrdIdStr,Integer preType) {
        this.type = type;
        this.preCardOrdId = preCardOrdId;
        this.inquiryOrdId = inquiryOrdId;
        this.brandId = brandId;
        this.prescriptionOrdIdStr = prescriptionOrdIdStr;
        this.preType = preType;
    }

    public OrdMobilePreCardDto(String type, String preCardOrdId, String inquiryOrdId, String brandId, String prescriptionOrdIdStr, Integer preType, String leadId, String needAuth, String totalPrice) {
        this.type = type;
        this.preCardOrdId = preCardOrdId;
        this.inquiryOrdId = inquiryOrdId;
        this.brandId = brandId;
        this.prescriptionOrdIdStr = prescriptionOrdIdStr;
        this.preType = preType;
        this.leadId = leadId;
        this.needAuth = needAuth;
        this.totalPrice = totalPrice;
    }

    /**
     * Leaves preType null as well as the three cart-return fields.
     */
    public OrdMobilePreCardDto(String type, String preCardOrdId, String inquiryOrdId, String brandId, String prescriptionOrdIdStr) {
        this.type = type;
        this.preCardOrdId = preCardOrdId;
        this.inquiryOrdId = inquiryOrdId;
        this.brandId = brandId;
        this.prescriptionOrdIdStr = prescriptionOrdIdStr;
    }
}
