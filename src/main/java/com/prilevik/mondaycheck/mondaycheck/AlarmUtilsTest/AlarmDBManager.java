/*
 * Maps alarms between the AlarmModel used by the scheduling code and the AlarmInfo rows stored
 * through DBFlow's SQLite query builder. Writes copy every model field into a row and fold the
 * weekly repeat flags into one string with AlarmUtils.makeRepeatDays. Reads parse that string back
 * into seven flags. Rows are looked up by id, except in isExist, which matches on sqId. The field
 * _alarmInfo is reused by createAlarm, populateAlarmModel and deleteAlarm, so it holds whichever
 * row was touched last.
 */
package com.prilevik.mondaycheck.mondaycheck.AlarmUtilsTest;

import com.prilevik.mondaycheck.mondaycheck.dao.AlarmInfo;
import com.prilevik.mondaycheck.mondaycheck.dao.AlarmInfo_Table;
import com.prilevik.mondaycheck.mondaycheck.models.AlarmModel;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBManager {

    AlarmInfo _alarmInfo;

    /**
     * Inserts or updates by id. If no row has the model's id, a new row is filled and saved;
     * otherwise the found row is overwritten field by field and updated. Calling it twice with the
     * same model therefore leaves one row for that id.
     */
    public void update(AlarmModel alarmModel){
        AlarmInfo alarmInfo = SQLite.select()
                .from(AlarmInfo.class)
                .where(AlarmInfo_Table.id.eq(alarmModel.getId()))
                .querySingle();
        if (alarmInfo == null){
            alarmInfo = new AlarmInfo();
            alarmInfo.id = alarmModel.getId();
            alarmInfo.sqId = alarmModel.getSqlID();
            alarmInfo.name = alarmModel.getName();
            alarmInfo.hour =alarmModel.getHour();
            alarmInfo.minute = alarmModel.getMinute();
            alarmInfo.repeatDays = AlarmUtils.makeRepeatDays(alarmModel);
            alarmInfo.tip = alarmModel.isTip();
            alarmInfo.tone = alarmModel.getTone();
            alarmInfo.enable = alarmModel.isEnable();
            alarmInfo.save();
        }
        else{
            alarmInfo.id = alarmModel.getId();
            alarmInfo.sqId = alarmModel.getSqlID();
            alarmInfo.name = alarmModel.getName();
            alarmInfo.hour =alarmModel.getHour();
            alarmInfo.minute = alarmModel.getMinute();
            alarmInfo.repeatDays = AlarmUtils.makeRepeatDays(alarmModel);
            alarmInfo.tip = alarmModel.isTip();
            alarmInfo.tone = alarmModel.getTone();
            alarmInfo.enable = alarmModel.isEnable();
            alarmInfo.update();
        }
    }

    // 创建闹钟.
    public  long createAlarm(AlarmModel alarmModel) {
        // Fills a fresh row from every model field without querying first; update is the variant
        // that checks for an existing id.
        _alarmInfo = new AlarmInfo() ;
        _alarmInfo.id = alarmModel.getId();
        _alarmInfo.sqId = alarmModel.getSqlID();
        _alarmInfo.name = alarmModel.getName();
        _alarmInfo.repeatDays = AlarmUtils.makeRepeatDays(alarmModel);
        _alarmInfo.hour = alarmModel.getHour();
        _alarmInfo.minute = alarmModel.getMinute();
        _alarmInfo.enable = alarmModel.isEnable();
        _alarmInfo.tip = alarmModel.isTip();
        _alarmInfo.tone = alarmModel.getTone();

        _alarmInfo.save();
        return _alarmInfo.id;
    }

    public List<AlarmModel> getAlarms(){

        // Reads every row, then rebuilds each one through populateAlarmModel, which queries that
        // row again by its id.
        List<AlarmInfo> listAlarmInfo = SQLite.select()
                .from(AlarmInfo.class).queryList();

        List<AlarmModel> alarms = new ArrayList<>();
        AlarmModel alarm;
        for (AlarmInfo info : listAlarmInfo) {
            alarm = populateAlarmModel(info.id);

            alarms.add(alarm);
        }

        // An empty table yields null rather than an empty list; setAlarms and cancelAlarms check
        // for null before looping.
        if (alarms.isEmpty()){
            alarms = null;
        }

        return alarms;
    }

    /**
     * Returns null when no row has the id; otherwise copies every column into a new model.
     */
    AlarmModel populateAlarmModel(final long longID){
        _alarmInfo = SQLite.select()
                .from(AlarmInfo.class)
                .where(AlarmInfo_Table.id.eq(longID))
                .querySingle();

        if (_alarmInfo == null) return null;

        AlarmModel alarm = new AlarmModel();
        alarm.setId(_alarmInfo.id);
        alarm.setSqlID(_alarmInfo.sqId);
        alarm.setName(_alarmInfo.name);
        alarm.setHour(_alarmInfo.hour);
        alarm.setMinute( _alarmInfo.minute);
        alarm.setEnable(_alarmInfo.enable);
        alarm.setTip(_alarmInfo.tip);
        alarm.setTone(_alarmInfo.tone);

        // repeatDays must split on commas into at least seven entries. Entry i becomes repeat flag
        // i, and any text other than exactly "false" counts as set. AlarmSetClock reads flag 0 as
        // Sunday, so "true,false,false,false,false,false,false" repeats on Sundays only.
        String[] days=_alarmInfo.repeatDays.split(",");
        for(int i=0;i<7;i++){
            alarm.setRepeating_day(i,!days[i].equals("false"));
        }

        return alarm;
    }

    //根据id查找闹钟
    public AlarmModel getAlarm(final long longAlarmID) {
        return populateAlarmModel(longAlarmID);
    }


    //删除闹钟
    public void deleteAlarm(final long longAlarmId) {

        // Looks the row up by id and deletes it, so a row with that id is expected to exist.
        _alarmInfo = SQLite.select()
                .from(AlarmInfo.class)
                .where(AlarmInfo_Table.id.eq(longAlarmId))
                .querySingle();
        _alarmInfo.delete();

    }

    public void deleteAllAlarms(){
        // Loads all rows and deletes each one separately; an empty table does nothing.
        List<AlarmInfo> listAlarmInfo = SQLite.select()
                .from(AlarmInfo.class)
                .queryList();
        for (AlarmInfo info :listAlarmInfo ){
            info.delete();
        }
    }

    /**
     * Matches on sqId, not id, and reports whether a row with that value was found.
     */
    public boolean isExist (final int intSqID){
        AlarmInfo alarmInfo = SQLite.select()
                .from(AlarmInfo.class)
                .where(AlarmInfo_Table.sqId.eq(intSqID))
                .querySingle();

        if (alarmInfo != null){
            return true;
        }else{
            return false;
        }

    }
}
