/*
 * Callback that receives the selected days as a list of strings.
 */
package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Interface;

import java.util.List;

/**
 * @desc 选择日期回调接口
 */
public interface OnDateSelected {
    void selected(List<String> days);
}
