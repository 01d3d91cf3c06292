/*
 * Describes a follow-up visit form: its id, title, question list and score-to-result ranges. It is
 * Serializable, so it can travel as a whole with its questions.
 */
package com.selnevel.www.ui.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描    述：复诊单表单实体
 */

public class UsrMobileVisitForm implements Serializable {

    /**
     * mobileVisitFormId : 复诊单ID
     * title : 标题
     * description : 描述
     * privateForm : 1
     * visitType : 1
     * form : 问题列表
     * customScores : [{"startScore":"开始分值","endScore":"结束分值","content":"内容"}]
     * customType : 自定义分值类型0分数1独立出结果题
     * customResult : 自定义分值结果，分数类型使用此字段表示结果题id
     * hideNum : 是否隐藏题号
     */

    public String mobileVisitFormId;
    public String title;
    public String description;
    public Integer privateForm = 1;
    public Integer visitType;
    public String customContent;

    public String userId;
    public String mobileVisitAnswerId;

    public int customType;
    public int customResult;
    public int hideNum;
    public List<MobileVisitDto> form;
    public List<CustomScores> customScores;

    public UsrMobileVisitForm() {
    }

    /**
     * Both convenience constructors fix visitType at 1. The no-argument one leaves visitType null,
     * while privateForm still defaults to 1.
     */
    public UsrMobileVisitForm(String title, List<MobileVisitDto> form) {

        this.title = title;
        this.form = form;
        this.visitType = 1;
    }

    public UsrMobileVisitForm(String mobileVisitFormId, String title, List<MobileVisitDto> form) {
        this.mobileVisitFormId = mobileVisitFormId;
        this.title = title;
        this.form = form;
        this.visitType = 1;
    }


    /**
     * This is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * form, and serializing it also serializes that form.
     */
    public class CustomScores implements Serializable {
        public String startScore;
        public String endScore;
        public String content;
    }
}
