package com.selnevel.www.ui.prescription.bean

import java.io.Serializable

/**
 * TemplateListBean 常用处方
 */


data class TemplateListBean(val brandId: String = "",//品牌
                            val createDate: Long = 0,//创建时间
                            val doctorId: String = "",//医生ID
                            val hospitalId: String = "",//数据源医院
                            val sourceHosName: String = "",//数据源医院名字
                            var ordMobileTemplateProdDetailDtoList: List<OrdMobileTemplateProdDetailDto>,//模板包项目list
                            var remark: String = "",//处方备注
                            val templateId: String = "",//处方模板包ID
                            val templateName: String = "",//模板包名称
                            val templateType: String = "",//模板类型:ORD_DOC_TMPL_MOBILE：移动终端
                            val sourceType: String = "",//数据源来源类型 DOCTOR 医生;CUSTOM 定制
                            var prodSourceHosId: String = "",//TODO 暂时与医院ID和医院名字相同
                            var hospitalName: String = ""//TODO 暂时与医院ID和医院名字相同
): Serializable//处方包项目
