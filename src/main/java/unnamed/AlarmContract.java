package unnamed;

import android.net.Uri;

/**
 * Contract of the healthy table: PlainAlarm rows.
 */
public class AlarmContract extends BaseContract{

    /**
     * Queries rely on this authority and path matching the provider's declaration. Keep COLUMNS
     * names equal to the provider's column names.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.alarmclock.sleeptrack.free/healthy");

    /**
     * @param id Alarm ID.
     * @param hour 小时
     * @param minutes 分钟
     * @param enabled 是否启用
     * @param vibrate 是否振动
     * @param label 闹钟名称
     * @param ringtone 闹钟铃声
     * @param repeate_bit  循环模式
     * @param snooze_state 延迟闹钟状态
     * @param alarm_type  闹钟类型
     * @param  ringtone_length_mode 铃声时长模式
     * @param alarm_describe 闹钟描述
     * @param remind_mode 提醒方式
     */
    public static final String[] COLUMNS = new String[]{
            "_id",
            "hour",
            "minutes",
            "enabled",
            "vibrate",
            "label",
            "ringtone",
            "repeate_bit",
            "snooze_state",
            "alarm_type",
            "ringtone_length_mode",
            "snooze_state",
            "alarm_describe",
            "remind_mode"
    };

}
