/*
 * Sends named analytics events, with optional string parameters, through AnalyticsEvent. Each
 * static helper sends a fixed event name, sometimes with one parameter, while the singleton's
 * instance methods take the name or parameters from the caller. Every helper builds a new event
 * with newEvent, adds parameters with addParam and ends with send, so no event is shared between
 * calls. ParamBuilder collects key/value pairs into a map that logWithParams consumes.
 */
package unnamed;

import android.content.Context;

import com.elmevik.alarmclock.MainApp;

import java.util.HashMap;
import java.util.Set;

/**
 * Description: 事件统计
 */
public class EventTracker {
    private Context      context;
    private static EventTracker INSTANCE;

    /**
     * The single place where events are created; callers add parameters before calling send.
     */
    private static AnalyticsEvent newEvent(String event) {
        return new AnalyticsEvent(event);
    }

    public static void logEvent(String eventName) {
        newEvent(eventName).send();
    }

    public static class ParamBuilder {
        /**
         * Public and mutable; logWithParams empties this map after copying it into an event.
         */
        public HashMap<String, String> params = new HashMap<String, String>();

        /**
         * Replaced on each create(). add returns this field rather than the receiver, so add calls
         * must chain directly after create() with no other create() in between.
         */
        private static ParamBuilder INSTANCE;

        private ParamBuilder() {
        }

        public static ParamBuilder create() {
            // Each call starts an empty map and makes the new builder the one that add returns.
            INSTANCE = new ParamBuilder();
            return INSTANCE;
        }

        public ParamBuilder add(String key, String value) {
            params.put(key, value);
            return INSTANCE;
        }

        public HashMap<String, String> getParams() {
            return params;
        }
    }


    public static void logHomeTheme() {
        newEvent("home_theme_c").send();
    }

    public static void logHomeSlideChange(String value) {
        // value is sent as the "tab" parameter.
        newEvent("home_slide_change").addParam("tab", value).send();
    }

    public static void logHomeMore() {
        newEvent("home_more").send();
    }

    public static void logHomeDigitalClock() {
        newEvent("home_digital_clock").send();
    }

    public static void logHomeMoreFeedback() {
        newEvent("home_more_feedback").send();
    }

    public static void logHomeMoreSetting() {
        newEvent("home_more_setting").send();
    }

    public static void logClockOpenClose() {
        newEvent("clock_open_close").send();
    }

    public static void logClockSave() {
        newEvent("clock_save").send();
    }

    public static void logClockDelete() {
        newEvent("clock_delete").send();
    }

    public static void logClockAddClick() {
        newEvent("clock_add_c").send();
    }

    public static void logClockAddType(String type) {
        newEvent("clock_add_type_c")
                .addParam("type", type)
                .send();
    }

    //calendar start
    public static void logCalendarPopupShown() {
        newEvent("calendar_popup_f").send();
    }

    public static void logCalendarPopupSure() {
        newEvent("calendar_popup_sure").send();
    }

    public static void logCalendarPopupCancel() {
        newEvent("calendar_popup_cancel").send();
    }
    //calendar end

    //stopwatch start
    public static void logStopwatchStart() {
        newEvent("stopwatch_start").send();
    }

    public static void logStopwatchStop() {
        newEvent("stopwatch_stop").send();
    }

    public static void logStopwatchClear() {
        newEvent("stopwatch_clear").send();
    }

    public static void logStopwatchLap() {
        newEvent("stopwatch_lap").send();
    }

    public static void logTimerChangeTime() {
        newEvent("timer_change_time").send();
    }

    public static void logTimerStart() {
        newEvent("timer_start").send();
    }

    public static void logTimerClear() {
        newEvent("timer_clear").send();
    }
    //stopwatch end

    //bedside start
    public static void logBedsideShown(String entry) {
        // entry is sent under the key "entrance".
        newEvent("bedside_f")
                .addParam("entrance", entry).send();
    }

    public static void doNothingFirst() {

    }

    public static void doNothingSecond() {

    }

    public static void logBedsideClose() {
        newEvent("bedside_close").send();
    }

    public static void logBedsideFlashlightClick() {
        newEvent("bedside_flashlight_c").send();
    }

    public static void logBedsideColorClick() {
        newEvent("bedside_color_c").send();
    }
    //bedside end

    //setting start
    public static void logSettingPrivacyClick() {
        newEvent("setting_privacy_c").send();
    }

    public static void logSettingRingtone(boolean isOpen) {
        // Switch-style settings send "open" for true and "close" for false under the "switch" key.
        newEvent("setting_ringtone_c")
                .addParam("switch", isOpen ? "open" : "close").send();
    }

    public static void logSettingVibration(boolean isOpen) {
        newEvent("setting_vibration_c")
                .addParam("switch", isOpen ? "open" : "close").send();
    }

    /**
     * true, meaning 24-hour, is reported as "open".
     */
    public static void logSettingHours(boolean is24) {
        newEvent("setting_hours_c").addParam("switch", is24 ? "open" : "close").send();
    }

    public static void logSettingBedside(boolean isOpen) {
        newEvent("setting_bedside_c").addParam("switch", isOpen ? "open" : "close").send();
    }

    public static void logSettingCalendar(boolean isOpen) {
        newEvent("setting_calendar_c").addParam("switch", isOpen ? "open" : "close").send();
    }
    //setting end

    //alarm clock event start
    public static void logAlarmClockShown() {
        newEvent("alarmclock_f").send();
    }

    public static void logAlarmClockClose() {
        newEvent("alarmclock_close").send();
    }

    public static void logAlarmClockSleep() {
        newEvent("alarmclock_sleep").send();
    }

    public static void logAlarmClockNoticeShown() {
        newEvent("alarmclock_notice_f").send();
    }

    public static void logAlarmClockNoticeClose() {
        newEvent("alarmclock_notice_close").send();
    }

    public static void logAlarmClockNoticeSleep() {
        newEvent("alarmclock_notice_sleep").send();
    }

    public static void logChrisGuideShown() {
        newEvent("chris_guide_f").send();
    }

    public static void logChrisGuideClick(String type) {
        newEvent("chris_guide_c").addParam("type", type).send();
    }
    //alarm clock end

    private EventTracker(Context context) {
        this.context = context;
    }

    /**
     * The context argument is ignored; the instance always holds MainApp's application context and
     * is created under the EventTracker class lock.
     */
    public static synchronized EventTracker getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (EventTracker.class) {
                if (INSTANCE == null)
                    INSTANCE = new EventTracker(MainApp.getInstance().getApplicationContext());
            }
        }

        return INSTANCE;
    }

    /**
     * Copies every entry of params into the event, then clears the caller's map, so a ParamBuilder
     * map passed here is empty afterwards. Null or empty params send the event with no parameters.
     */
    public void logWithParams(String eventName, HashMap<String, String> params) {

        AnalyticsEvent event = newEvent(eventName);

        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                event.addParam(key, params.get(key));
            }
            params.clear();
        }
        event.send();
    }

    /**
     * Sends event "click" with one "value" parameter; logClickValue produces the identical event.
     */
    public void logClick(String value) {
        AnalyticsEvent event = newEvent("click");
        event.addParam("value", value);
        event.send();
    }

    /**
     * The same "click" event, with an added "remark" parameter.
     */
    public void logClickWithRemark(String value, String remark) {
        AnalyticsEvent event = newEvent("click");
        event.addParam("value", value);
        event.addParam("remark", remark);
        event.send();
    }

    public void logClickValue(String value) {
        AnalyticsEvent event = newEvent("click");
        event.addParam("value", value);
        event.send();
    }

    /**
     * The caller picks the event name; value goes under the "pos" key.
     */
    public void logPosition(String event, String value) {
        AnalyticsEvent analyticsEvent = newEvent(event);
        analyticsEvent.addParam("pos", value);
        analyticsEvent.send();
    }

    /**
     * Note the argument order: value is the second argument, but position, stored under "pos", is
     * the third.
     */
    public void logPositionValue(String event, String value, String position) {
        AnalyticsEvent analyticsEvent = newEvent(event);
        analyticsEvent.addParam("pos", position);
        analyticsEvent.addParam("value", value);
        analyticsEvent.send();
    }
}
