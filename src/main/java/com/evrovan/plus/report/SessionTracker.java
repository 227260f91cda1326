/*
 * Singleton that turns activity lifecycle calls and app events into Event objects for two
 * reporters. onResume and onPause record page views and page durations and keep session timing in
 * shared preferences. They decide whether a resume continues the last session or starts a new one,
 * queuing session start and end events on the batched reporter. Custom events, logs, hourly active
 * marks and hourly event counts go to the realtime reporter, which is flushed right after. A timer
 * thread runs endCountsTask sessionGapMs after each pause, unless a resume within that gap removes
 * it.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.Event;
import com.evrovan.plus.model.data.ActiveData;
import com.evrovan.plus.model.data.ActivityInfoData;
import com.evrovan.plus.model.data.PageData;
import com.evrovan.plus.model.data.SessionData;
import com.evrovan.plus.model.data.UDAttribEventData;
import com.evrovan.plus.model.data.UDEventData;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.NetworkUtil;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.util.TimerUtil.TimerCallback;
import com.evrovan.plus.util.VersionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTracker {
    private final static String TAG = SessionTracker.class.getCanonicalName();

    private static SessionTracker instance = null;

    public synchronized static SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }
        return instance;
    }

    // Delay after a pause before event counts are ended; a resume within it cancels that.
    private static long sessionGapMs = 3000;
    // 实时上报部分
    private Map<String, Integer> eventCounts = new HashMap<>();
    /**
     * Filled lazily by loadActiveState from the prefs key active_time. It holds one timestamp per
     * hour in which onActive recorded a mark, until flushActiveTimes hands them off.
     */
    private List<Long> activeTimes = null;
    private boolean recordActivities = false;
    private EventReporter reporter;
    private EventReporter realtimeReporter;
    private String version;
    /**
     * Resume time per activity class name. handlePause consumes it to compute the time spent on
     * screen.
     */
    private final Map<String, Long> resumeTimes = new HashMap<>();
    /**
     * Runs endCountsTask on its own thread, so removeCallbacks in handleResume can cancel a
     * pending run.
     */
    private Handler timerHandler = null;

    private SessionTracker(Context context) {
        this.version = NetworkUtil.getInstance(context).getAppVersion();
        this.reporter = EventReporter.getInstance(context);
        this.realtimeReporter = RealtimeReporter.getInstance(context);
        HandlerThread thread = new HandlerThread("RTReportTimer");
        thread.start();
        this.timerHandler = new Handler(thread.getLooper());
    }

    private static long nextHourMs = 0;
    /**
     * Truncates to the hour and adds one, giving the start of the next hour in the default time
     * zone. Example: 10:37:12.500 yields 11:00:00.000.
     */
    static long nextHourStart(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    private void reportPageView(String className, long timeMs, long lastPauseTimeMs) {
        PageData data = new PageData();
        data.start = timeMs;
        if (lastPauseTimeMs > 0) {
            // The interval is the gap since the previous pause, and it is 0 when no pause time was
            // stored.
            data.interval = timeMs - lastPauseTimeMs;
        } else {
            data.interval = 0;
        }
        data.page = className;
        Event event = new Event(2, timeMs, this.version, data);
        this.realtimeReporter.addEvent(event);
        this.realtimeReporter.flush();
    }

    private void reportPageTime(String className, long timeMs, long resumeTimeMs) {
        PageData data = new PageData();
        data.start = resumeTimeMs;
        // The duration runs from the stored last resume time to this pause.
        data.duration = timeMs - resumeTimeMs;
        data.page = className;
        Event event = new Event(3, timeMs, this.version, data);
        this.realtimeReporter.addEvent(event);
        this.realtimeReporter.flush();
    }

    private void initHourBoundary(long timeMs) {
        // Set only when still 0. After that, endEventCounts advances it.
        if (SessionTracker.nextHourMs == 0) {
            SessionTracker.nextHourMs = SessionTracker.nextHourStart(timeMs);
        }
    }

    private static long lastActiveTime = 0;
    private static long nextActiveHourMs = 0;

    private void loadActiveState(Context context) {
        if (lastActiveTime == 0) {
            lastActiveTime = PrefsUtil.getLong(context, "last_active_time", 0);
        }
        if (nextActiveHourMs == 0) {
            // With no stored active time, nextHourStart(0) gives a boundary near 1970, so the next
            // onActive records a mark.
            nextActiveHourMs = nextHourStart(lastActiveTime);
        }
        if (activeTimes == null) {
            String jsonOld = PrefsUtil.getString(context, "active_time", null);
            if (jsonOld != null) {
                // A null parse result falls back to an empty list below.
                activeTimes = JsonUtil.fromJson(jsonOld, new TypeToken<ArrayList<Long>>(){}.getType());
            }
            if (activeTimes == null) {
                activeTimes = new ArrayList<>();
            }
        }
    }

    private void endEventCounts(long timeMs) {
        Map<String, Integer> counts = null;
        // The map is swapped out under its lock, so the counts are reported as one batch and new
        // counts start empty.
        synchronized (eventCounts) {
            if (eventCounts.size() > 0) {
                counts = eventCounts;
                eventCounts = new HashMap<>();
            }
        }

        if (counts != null) {
            UDEventData data = new UDEventData();
            data.counts = counts;
            // Counts are attributed to the hour ending at nextHourMs. For example, a boundary of
            // 11:00 gives a start of 10:00. The boundary then moves to the hour after timeMs.
            data.start = SessionTracker.nextHourMs - DateUtils.HOUR_IN_MILLIS;
            Event event = new Event(5, timeMs, this.version, data);
            realtimeReporter.addEvent(event);
        }

        SessionTracker.nextHourMs = SessionTracker.nextHourStart(timeMs);
        Logger2.info(TAG, "endEventCounts at: " + timeMs);
    }

    private void handleResume(Context context, long timeMs) {
        initHourBoundary(timeMs);
        String klass = context.getClass().getName();

        // prefs
        SharedPreferences pref = PrefsUtil.getPrefs(context);
        if (pref == null) {
            throw new RuntimeException("pref == null in " + klass + " at " + timeMs);
        }

        resumeTimes.put(klass, timeMs);
        Logger2.info(TAG, "onResume for " + klass);

        SharedPreferences.Editor editor = pref.edit();
        // 如果激活会话没记录，记录激活会话
        long activateTime = pref.getLong("activate_time", 0);
        if (activateTime == 0) {
            activateTime = timeMs;
            editor.putLong("activate_time", activateTime);
        }

        // 检测是否是跨版本，重置session
        int lastVersionCode = pref.getInt("version_code", 0);
        int versionCode = VersionUtil.getVersionCode(context);
        // A version change clears the session timing, so the checks below treat this resume as a
        // new session. A lastVersionCode of 0 means there is no stored version yet, and the code
        // is only stored further down.
        if (lastVersionCode != 0 && versionCode != lastVersionCode) {
            Logger2.warn(TAG, "restart session after upgrade in " + klass);
            editor.putInt("version_code", versionCode)
                    .remove("session_start_time")
                    .remove("last_resume_time")
                    .remove("last_pause_time");
            if (recordActivities) {
                editor.remove("session_activities");
            }
            editor.commit();
        }

        // 本次新会话的开始时间
        long sessionStartTime = pref.getLong("session_start_time", 0);
        // 或要上个会话的结束时间，和本次session的起始验证
        long lastPauseTime = pref.getLong("last_pause_time", 0);

        // report page view
        reportPageView(klass, timeMs, lastPauseTime);

        // The last pause picks one of three cases. Within sessionGapMs, the session continues and
        // the pending endCountsTask is cancelled. Older than the session timeout, the old session
        // is closed and a new one starts. Anything in between continues without cancelling. A
        // lastPauseTime of 0 always falls into the new-session case, with no end event sent.
        if (lastPauseTime + SessionTracker.sessionGapMs > timeMs) {
            // 继续会话
            timerHandler.removeCallbacks(endCountsTask);
        } else if (lastPauseTime + SogouPlus.getSessionTimeout() < timeMs) {
            // 新会话
            if (lastPauseTime > 0) {
                // The previous session ends at its stored pause time, not now, so the idle time
                // between sessions is excluded from its duration.
                long lastSessionTime = lastPauseTime - sessionStartTime;
                Logger2.info(TAG, "End last session in " + klass + ". last session time: " + lastSessionTime / 1000 + "s");
                // 上次session有效，更新上次session的数据
                // 上报上次session信息
                SessionData sessionInfo = new SessionData();
                sessionInfo.start = sessionStartTime;
                sessionInfo.duration = lastSessionTime;
                if (recordActivities) {
                    sessionInfo.activities = new ArrayList<>();
                    String activities = pref.getString("session_activities", "");
                    if (!TextUtils.isEmpty(activities)) {
                        editor.remove("session_activities");
                        String activitiesJson = "[" + activities + "]";
                        sessionInfo.activities = JsonUtil.fromJson(activitiesJson, new TypeToken<List<ActivityInfoData>>(){}.getType());
                    }
                }
                // Type 1 closes the previous session and type 0 below opens the new one. Both are
                // queued on the batched reporter without an immediate flush.
                this.reporter.addEvent(new Event(1, timeMs, this.version, sessionInfo));
            }
            Logger2.info(TAG, "Start new session in " + klass + ". start at: " + timeMs / 1000 + "s");

            editor.putLong("session_start_time", timeMs);

            // 上报session开始事件
            SessionData sessionData = new SessionData();
            sessionData.start = timeMs;
            sessionData.interval = lastPauseTime > 0 ? timeMs - lastPauseTime : 0;
            Event summary1 = new Event(0, timeMs, this.version, sessionData);
            this.reporter.addEvent(summary1);
        } else {
            Logger2.info(TAG, "Continue last session in " + klass + ", start from " + sessionStartTime);
        }
        if (lastVersionCode == 0) {
            editor.putInt("version_code", versionCode);
        }
        // Both keys take the resume time. If no onPause follows, the next resume measures its gap
        // from here.
        editor.putLong("last_resume_time", timeMs);
        editor.putLong("last_pause_time", timeMs);
        editor.commit();

        // Sends the queued session events only if the batched reporter's interval has elapsed.
        reporter.reportIfDue(timeMs);
    }

    private void handlePause(Context context, long timeMs) {
        // Scheduled first. A resume within sessionGapMs removes it; otherwise the counts for the
        // current hour are ended.
        timerHandler.postDelayed(endCountsTask, SessionTracker.sessionGapMs);

        String klass = context.getClass().getName();

        // prefs
        SharedPreferences pref = PrefsUtil.getPrefs(context);
        if (pref == null) {
            throw new RuntimeException("pref == null in " + klass + " at " + timeMs);
        }

        // Defaults to the pause time, which gives a zero duration when no resume was stored.
        long lastResumeTime = pref.getLong("last_resume_time", timeMs);
        reportPageTime(klass, timeMs, lastResumeTime);

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("last_resume_time", timeMs);
        editor.putLong("last_pause_time", timeMs); // session超时的基准
        editor.commit();

        // A pause with no matching resume in this process only logs here, after the page time has
        // already been reported.
        Long start = resumeTimes.remove(klass);
        if (start == null) {
            Logger2.error(TAG, "activity start time not set in " + klass);
            return;
        }
        long duration = timeMs - start;
        Logger2.info(TAG, "onPause for " + klass + ", duration:" + duration / 1000);

        // 上报activity信息，保存上次activity信息到prefs
        if (recordActivities) {
            ActivityInfoData info = new ActivityInfoData(klass, duration);
            // 获取上报数据
            String old = pref.getString("session_activities", "");
            String str;
            // session_activities holds comma-joined JSON objects, which handleResume wraps in
            // brackets to parse as a list.
            if (!TextUtils.isEmpty(old)) {
                str = old + ",";
            } else {
                str = old;
            }
            str += JsonUtil.toJson(info);
            editor.remove("session_activities");
            editor.putString("session_activities", str);
            editor.commit();
        }
    }

    private void flushActiveTimes(Context context, long timeMs) {
        List<Long> times = null;
        // The list is swapped and its prefs copy removed in the same step, so the same marks are
        // not handed off twice.
        synchronized (this.activeTimes) {
            if (this.activeTimes.size() > 0) {
                times = this.activeTimes;
                this.activeTimes = new ArrayList<>();
                PrefsUtil.remove(context, "active_time");
            }
        }

        if (times != null) {
            ActiveData data = new ActiveData();
            data.activeIds = times;
            Event event = new Event(9, timeMs, this.version, data);
            this.realtimeReporter.addEvent(event);
        }
        // Flushes even when there are no new marks, which sends any events already queued on the
        // realtime reporter.
        this.realtimeReporter.flush();
    }

    private TimerCallback endCountsTask = new TimerCallback() {
        @Override
        public void onTick() {
            long timeMs = System.currentTimeMillis();
            endEventCounts(timeMs);
            // Counts added by endEventCounts are only queued, so they are flushed here.
            SessionTracker.this.realtimeReporter.flush();
        }
    };

    public void reportLog(Context context, int logLevel, String tag, String msg, long timeMs) {
        // Logs travel as custom events with the id pluslog and level, tag and msg attributes.
        String eventId = "pluslog";
        Map<String, String> attribs = new HashMap<>();
        attribs.put("level", String.valueOf(logLevel));
        attribs.put("tag", tag);
        attribs.put("msg", msg);
        reportEvent(context, eventId, attribs, timeMs);
    }

    public void onResume(Context context, long timeMs) {
        handleResume(context, timeMs);
    }

    public void reportEvent(Context context, String eventId, Map<String, String> attribs, long timeMs) {
        String klass = context.getClass().getName();
        Logger2.info(TAG, "onEvent with " + eventId + " in " + klass + ". at: " + timeMs / 1000 + "s");
        UDAttribEventData data = new UDAttribEventData();
        data.id = eventId;
        data.attribs = attribs;
        Event event = new Event(10, timeMs, this.version, data);
        this.realtimeReporter.addEvent(event);
        this.realtimeReporter.flush();
    }

    public void onPause(Context context, long timeMs) {
        handlePause(context, timeMs);
    }

    public void onActive(Context context, long timeMs) {
        String klass = context.getClass().getName();
        Logger2.info(TAG, "onActive in " + klass + ". at: " + timeMs / 1000 + "s");
        this.loadActiveState(context);
        // A mark is added when the hour boundary is passed or the clock moved back before the last
        // active time. Example: with the boundary at 11:00, onActive at 10:50 adds nothing, while
        // at 11:05 it adds a mark and moves the boundary to 12:00.
        if (timeMs >= SessionTracker.nextActiveHourMs || timeMs < lastActiveTime) {
            // 跨小时
            SessionTracker.nextActiveHourMs = SessionTracker.nextHourStart(timeMs);
            this.activeTimes.add(timeMs);
            PrefsUtil.putString(context, "active_time", JsonUtil.toJson(this.activeTimes));
        }
        lastActiveTime = timeMs;
        PrefsUtil.putLong(context, "last_active_time", lastActiveTime);

        this.flushActiveTimes(context, timeMs);
    }
}
