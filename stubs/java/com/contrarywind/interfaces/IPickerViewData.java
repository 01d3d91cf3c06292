// Stand-in for Android-PickerView's item interface (com.contrarywind.interfaces), which no registry serves: the text
// a picker shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
