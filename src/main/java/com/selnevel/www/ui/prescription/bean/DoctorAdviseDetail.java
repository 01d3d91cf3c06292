/*
 * Holds one order of any kind. Nothing in the class ties adviseType to a field, so callers must
 * read the typed field that matches the type code.
 */
package com.selnevel.www.ui.prescription.bean;

import java.io.Serializable;

/**
 * 描    述：开单医嘱单详细
 * <p>
 * 0：辨证建议单，1：互联网医院中药处方，2：互联网医院西药处方，3：检查单，4：检验单，5：项目单
 */
public class DoctorAdviseDetail implements Serializable {

    public int adviseType = 0;              //医嘱单类型

    public OrdMobileProjectResDto ordProjectResDto;         //项目单
    public OrdCheckAdviceResDto ordCheckResDto;             //检查单
    public OrdMobileInspectResDto ordInspectResDto;             //检验单
    public DiagnosisSubmitBean ordMobileDiagnosisDto;       //辨证单

    public OrdWmPrescriptionResDto ordWmResDto;        //西医处方单
    public OrdTcmPrescriptionResDto ordTcmResDto;      //中医处方单

}
