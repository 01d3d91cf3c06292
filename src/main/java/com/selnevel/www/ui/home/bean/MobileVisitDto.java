/*
 * One question of a follow-up visit form, with its type code, required flag (defaulting to 1),
 * answer text and option list. The question and its nested Option are both Serializable.
 */
package com.selnevel.www.ui.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描    述：复诊单表单单元
 */
public class MobileVisitDto implements Serializable {

    public String question;//问题主题
    public int type;//问题类型：1单选、2多选、3单行文本、4多行文本、5博开关（已废弃不用）、6图片
    public int required=1;//是否必选：0否、1是，默认是1
    public String other;//是否支持其他选项：0否、1是
    public String answer;
    public ArrayList<Option> options;//选项：

    public static class Option implements Serializable {
        public String label;//选项标签
        public Integer value;//值
        public Integer scoring;//分值
        /**
         * Starts as an empty string rather than null, so reading it before any other text is typed
         * gives no content.
         */
        public String otherContent = "";
        public Integer other;//是否需要填写其他内容


    }

}
