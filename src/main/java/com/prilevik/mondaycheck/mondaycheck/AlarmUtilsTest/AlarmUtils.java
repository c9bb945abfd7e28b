package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;

public class AlarmUtils {
    /**
     * The repeat days as AlarmInfo.repeatDays keeps them: seven "true"/"false" joined by ",",
     * Sunday first, which AlarmDBManager.populateAlarmModel reads back by index.
     */
    public static String makeRepeatDays(AlarmModel alarmModel) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (i > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(alarmModel.getRepeating_day(i));
        }
        return stringBuilder.toString();
    }
}
