package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * ServicePackageListBean 服务包
 */


data class ServicePackageListBean (val complimentaryState: Int,//服务包开通是否赠送,0否,1是
                                   val complimentaryDays: String,//医生端显示的产品赠送天数,多个数值时用英文逗号分隔
                                   val amount: Int,//服务包金额,单位分
                                   val itemCount: Int,//服务包项目数量
                                   val brandId: Int,//品牌ID
                                   val brandName: String,//品牌名称
                                   val days: String,//医生端显示的产品周期,多个数值时用英文逗号分隔
                                   val checkState: Int,//审核状态,0未审核,1审核不通过,2审核通过
                                   val createTime: Long,//创建时间
                                   val doctorId: Int,//医生ID
                                   val doctorName: String,//消息推广医生名称
                                   val shareUrl: String,//分享链接
                                   var examineState: Int,//审核状态,0未审核,1审核不通过,2审核通过
                                   val introduction: String,//简介
                                   val name: String,//服务包名称
                                   val sales: Int,//销量
                                   val onsale: Int,//上架状态,0未上架,1已上架,2已下架
                                   val servicePackageId: Int,//处方模板包ID
                                   val state: Int,//状态:0:零售处方,1:专科处方,
                                   val updateTime: Long,//修改时间
                                   var items: MutableList<ServicePackageItem>) : Serializable//服务包项目列表
