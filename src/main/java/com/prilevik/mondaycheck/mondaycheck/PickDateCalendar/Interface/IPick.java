package com.prilevik.mondaycheck.mondaycheck.PickDateCalendar.Interface;

/**
 * @desc 日历选择器接口
 */
public interface IPick {

    // 设置农历显示
    void isLunarDisplay(boolean isLunar);

    // 设置主色调
    void setColor(int color);

    // 设置回调
    void setOnDateSelected(OnDateSelected onDateSelected);
}
