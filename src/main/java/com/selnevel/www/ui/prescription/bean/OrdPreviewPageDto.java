/*
 * Groups small wrapper types, one for each section of the order preview page: price footer,
 * reminder, patient info, diagnosis, herbal and Western prescriptions, check, project, inspection
 * and cart. The outer class has no fields. Each nested class is static, so it can be created
 * without an outer instance, and most wrap one object passed to the constructor. Because each
 * section has its own type, a class or instanceof check can tell sections apart in one mixed list.
 */
package com.selnevel.www.ui.prescription.bean;

import com.selnevel.www.ui.mine.bean.PatientData;

import java.util.List;

/**
 * 描    述：医嘱预览页面组合参数
 */
public class OrdPreviewPageDto {


    /**
     * A footer holding the total and an optional breakdown. isSelect starts true, and the
     * one-argument constructor leaves priceList null.
     */
    public static class IndexFootDto {
        public String totalPrice;
        public List<PriceDetail> priceList;
        public boolean isSelect = true;

        public IndexFootDto(String totalPrice) {
            this.totalPrice = totalPrice;
        }


        public IndexFootDto(String totalPrice, List<PriceDetail> priceList) {
            this.totalPrice = totalPrice;
            this.priceList = priceList;
        }
    }

    /**
     * One label and amount pair, both strings, for a row of the footer breakdown.
     */
    public static class PriceDetail {
        public String priceTitle;
        public String price;

        public PriceDetail(String priceTitle, String price) {
            this.priceTitle = priceTitle;
            this.price = price;
        }
    }

    /**
     * Carries no data; only its type distinguishes this section from the others.
     */
    public static class IndexHintDto {
    }//提醒板块


    public static class IndexUsrPatientDetail {
        public PatientData usrPatientDetail;

        public IndexUsrPatientDetail(PatientData usrPatientDetail) {
            this.usrPatientDetail = usrPatientDetail;
        }
    }//个人信息板块

    /**
     * Same shape as IndexUsrPatientDetail, but it wraps UsrPatientDetail instead of PatientData,
     * so the two patient sources remain distinct types.
     */
    public static class IndexUsrPatientDetail2 {
        public UsrPatientDetail usrPatientDetail;

        public IndexUsrPatientDetail2(UsrPatientDetail usrPatientDetail) {
            this.usrPatientDetail = usrPatientDetail;
        }
    }//个人信息板块

    public static class IndexOrdMobileDiagnosisDto {
        public DiagnosisSubmitBean ordMobileDiagnosisDto;//诊断单据详细

        public IndexOrdMobileDiagnosisDto(DiagnosisSubmitBean ordMobileDiagnosisDto) {
            this.ordMobileDiagnosisDto = ordMobileDiagnosisDto;
        }
    }

    public static class IndexOrdTcmPrescriptionResDto {
        public OrdTcmPrescriptionResDto ordTcmPrescriptionResDto;//中医处方单据

        public IndexOrdTcmPrescriptionResDto(OrdTcmPrescriptionResDto ordTcmPrescriptionResDto) {
            this.ordTcmPrescriptionResDto = ordTcmPrescriptionResDto;
        }
    }

    public static class IndexOrdWmPrescriptionResDto {
        public OrdWmPrescriptionResDto ordWmPrescriptionResDto;//西医处方单据


        public IndexOrdWmPrescriptionResDto(OrdWmPrescriptionResDto ordWmPrescriptionResDto) {
            this.ordWmPrescriptionResDto = ordWmPrescriptionResDto;
        }
    }


    public static class IndexOrdCheckAdviceResDto {
        public OrdCheckAdviceResDto ordCheckAdviceResDto;//检查单据

        public IndexOrdCheckAdviceResDto(OrdCheckAdviceResDto ordCheckAdviceResDto) {
            this.ordCheckAdviceResDto = ordCheckAdviceResDto;
        }
    }

    public static class IndexOrdMobileProjectResDto {
        public OrdMobileProjectResDto ordMobileProjectResDto;//项目单据

        public IndexOrdMobileProjectResDto(OrdMobileProjectResDto ordMobileProjectResDto) {
            this.ordMobileProjectResDto = ordMobileProjectResDto;
        }
    }

    public static class IndexOrdMobileInspectResDto {
        public OrdMobileInspectResDto ordMobileInspectResDto;//检验单据

        public IndexOrdMobileInspectResDto(OrdMobileInspectResDto ordMobileInspectResDto) {
            this.ordMobileInspectResDto = ordMobileInspectResDto;
        }
    }

    public static class IndexOrdMobilePreCard {
        public OrdMobilePreCard ordMobilePreCard;//购物车单据

        public IndexOrdMobilePreCard(OrdMobilePreCard ordMobilePreCard) {
            this.ordMobilePreCard = ordMobilePreCard;
        }
    }
}
