/*
 * Holds a doctor's mutable consultation settings: price, first-visit discount and open status for
 * image-text and phone consults, plus repeat prescription and video.
 */
package com.selnevel.www.ui.mine.bean

/**
 * Every property has a default, so ServerSetBean() gives zero prices, a discount period of 3 days
 * and null open states (Strings, unlike the Int discount states).
 */
data class ServerSetBean(
    var brandId: String?=null,
    var doctorId: String?=null,
    var parameterId: String?=null,
    //图文-价格
    var graphicPrice: Int = 0,
    //图文-首诊优惠状态
    var graphicDiscountStatus: Int = 0,
    //图文-首诊优惠价格
    var graphicDiscountPrice: Int = 0,
    //图文-首诊优惠有效期
    var graphicDiscountDays: Int = 3,
    //图文-开通状态(是否出诊)
    var graphicStatus: String?=null,

    //电话-价格
    var phonePrice: Int = 0,
    //电话-首诊优惠状态
    var phoneDiscountStatus: Int = 0,
    //电话-首诊优惠价格
    var phoneDiscountPrice: Int = 0,
    //电话-首诊优惠有效期
    var phoneDiscountDays: Int = 3,
    //电话-开通状态(是否出诊)
    var phoneStatus: String?=null,

    //复诊处方-开通状态
    var repeatPrescriptionStatus: Int = 0,
    var repeatPrescriptionPrice: Int = 0,
    var videoPrice: Int= 0,
    var videoStatus: String?=null
)
