/*
 * Plain fields for a product source hospital: name, ids and type codes.
 */
package com.selnevel.www.ui.prescription.bean;

public class ProdSourceHospital {
    public String hospitalName;
    public String brandId;
    public String prodSourceType;
    public String hospitalId;
    public int fromType;
}
