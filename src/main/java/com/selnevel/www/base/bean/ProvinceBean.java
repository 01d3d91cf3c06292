/*
 * Region entry for a pickerview wheel: getPickerViewText makes the wheel show AREA_NAME, and
 * RegionList nests child regions of the same type, so the data forms a tree.
 */
package com.selnevel.www.base.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * @Description: 省市Model
 */
public class ProvinceBean implements IPickerViewData {

    public String AREA_NAME;
    public String PARENT_ID;
    public int SORT;
    public String REGION_ID;
    public String SHORT_NAME;

    public List<ProvinceBean> RegionList;

    @Override
    public String getPickerViewText() {
        return AREA_NAME;
    }

    public String getRegionId() {
        return REGION_ID;
    }
}
