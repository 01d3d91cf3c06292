package com.selnevel.www.ui.family;

/**
 * Holds a doctor's family-doctor status; both flags are int codes, 1 meaning yes.
 */
public class FamilyOrderSetInfo {
  public String doctorId;   //医生id
  public int openFamilyDoctor; //是否已经是成功家庭医生
  public int familyDcotorNotify; //家庭医生开关是否显示 1 显示  0 不显示
}
