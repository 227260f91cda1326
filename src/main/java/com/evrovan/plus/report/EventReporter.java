/*
 * Singleton that queues events in memory and sends them from its own handler thread to the event
 * API through the base class's sendWithRetry. addEvent appends to pendingEvents, and reportIfDue
 * and flush post reportTask, which calls flushEvents. flushEvents sends the current cached entry
 * first, or else the in-memory batch. It stores unsent batches in the cache so later ticks drain
 * them one entry per tick. reportTask reschedules itself after 1 second while cached entries
 * remain (3) and after 10 seconds for other codes such as 1. Codes 0 and 2 end the loop through
 * onReportFinished.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.ApiResult;
import com.evrovan.plus.model.Event;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.NetworkUtil;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.util.TimerUtil.TimerCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventReporter extends BaseReporter {
    private final static String TAG2 = EventReporter.class.getCanonicalName();

    Handler handler;
    String lastReportTimeKey = "last_report_time";
    /**
     * With the interval at 0, reportIfDue posts for any now that is not earlier than
     * lastReportTime.
     */
    long minReportInterval = 0;
    long lastReportTime = 0;

    private List<Event> pendingEvents = new ArrayList<>();
    /**
     * Persistent store of serialized batches. cacheEntry is the entry currently being sent, read
     * at construction and advanced after each removal, and null means there is no cached entry to
     * send.
     */
    private ShorthandLauncher cache;
    private ShorthandLauncher.CacheEntry cacheEntry;

    protected String getApiPath() { return "/api/v1/event"; }
    protected String getCacheName() { return "event_cache"; }

    private static EventReporter instance = null;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    /**
     * Parameters for event posts. request writes ts, udId, uid, sgId and token into this same map
     * on each attempt.
     */
    private Map<String, String> commonParams2 = new HashMap<>();

    EventReporter(Context context) {
        super(context);

        HandlerThread thread = new HandlerThread(getThreadName());
        thread.start();
        thread.setPriority(Thread.MAX_PRIORITY);

        // reportTask and flushEvents run on this looper, while pendingEvents is shared with caller
        // threads and is therefore locked.
        this.handler = new Handler(thread.getLooper());
        this.cache = new ShorthandLauncher(context, getCacheName());
        this.cacheEntry = cache.nextEntry();

        commonParams2.put("appId", SogouPlus.getAppId());
        commonParams2.put("channel", SogouPlus.getChannel());
        commonParams2.put("osName", NetworkUtil.getInstance(context).getOsName());
        commonParams2.put("appVer", NetworkUtil.getInstance(context).getAppVersion());
        commonParams2.put("sdk", NetworkUtil.getInstance(context).getSdkVersion());
    }

    // Called when the report loop stops until the next trigger.
    void onReportFinished() {
    }

    protected String getThreadName() {
        return "EventReportThread";
    }

    public void addEvent(Event event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    public void reportIfDue(long now) {
        if (lastReportTime + minReportInterval <= now) {
            handler.post(reportTask);
        }
    }

    private TimerCallback reportTask = new TimerCallback() {
        @Override
        public void onTick() {
            // Stamped at the start of each tick, before sending, and persisted under
            // lastReportTimeKey.
            lastReportTime = System.currentTimeMillis();
            PrefsUtil.putLong(context, lastReportTimeKey, lastReportTime);

            int result = flushEvents();
            if (result == 2 || result == 0) {
                onReportFinished();
            } else {
                // more cached data (3) is sent soon, anything else is retried later
                long delay;
                if (result == 3) {
                    delay = 1;
                } else {
                    delay = 10;
                }
                handler.postDelayed(reportTask, delay * 1000);
            }
        }
    };

    /**
     * The whole batch becomes one cache entry. If the save fails, the events go back to the front
     * of pendingEvents, keeping them ahead of newer ones.
     */
    private void cacheEvents(List<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        byte[] postBody = serialize(events).getBytes();
        boolean saved = cache.save(postBody);
        if (!saved) {
            synchronized (pendingEvents) {
                pendingEvents.addAll(0, events);
            }
            Logger2.error(TAG2, "failed save events");
        }
    }

    // Returns 0 on failure, 1 if a cached entry can't be read, 2 when nothing is left,
    // 3 when cached entries remain, or the failed send status.
    private int flushEvents() {
        // 获取待发送的内容
        List<Event> events = null;
        synchronized (pendingEvents) {
            if (!pendingEvents.isEmpty()) {
                // A fresh list is swapped in so addEvent can keep appending while this batch is
                // handled outside the lock.
                events = pendingEvents;
                pendingEvents = new ArrayList<>();
            }
        }

        // When offline, the batch is cached, nothing is sent, and 0 ends the report loop until the
        // next trigger.
        if (!httpClient.isNetworkAvailable()) {
            Logger2.error(TAG2, "network not ok");
            cacheEvents(events);
            // Picks up an entry, such as the one just cached, when none was current.
            if (cacheEntry == null) {
                cacheEntry = cache.nextEntry();
            }
            return 0;
        }

        byte[] postBody;
        // 将缓存发出去
        if (cacheEntry != null) {
            // Cached data goes first. The new batch is not sent on this tick but is cached behind
            // it after the send.
            postBody = cacheEntry.getBytes();
            if (postBody == null) {
                // 读取缓存失败，删除并跳过
                cacheEvents(events);
                // The unreadable entry is removed, the next one becomes current and the new events
                // are cached. Status 1 retries after 10 seconds.
                cache.remove(cacheEntry);
                cacheEntry = cache.nextEntry();
                return 1;
            }
            Logger2.info(TAG2, "send event@" + cacheEntry.getId());
        } else {
            // 没有内容可发送
            if (events == null || events.isEmpty()) {
                Logger2.info(TAG2, "no more events");
                return 2;
            }
            // 发最新的
            postBody = serialize(events).getBytes();
            Logger2.info(TAG2, "send event@realtime");
        }

        // Here the status can only be 4 or 0, because handleSendResult yields 0, 1 or 4 and
        // sendWithRetry loops on 1.
        int ret = sendWithRetry(getApiPath(), commonParams2, postBody, "POST").getStatusCode();

        // After a cached entry is sent, the new batch is cached, the sent entry is removed and the
        // next one loaded, giving 3 if one exists and 2 otherwise. After a realtime send,
        // cacheEntry stays null and the result is 2.
        if (ret == 4) {
            // 发送成功，删除缓存
            if (cacheEntry != null) {
                cacheEvents(events);
                cache.remove(cacheEntry);
                cacheEntry = cache.nextEntry();
            }
            if (cacheEntry != null) {
                ret = 3;
            } else {
                ret = 2;
            }
        } else {
            // 发送失败（不是网络错误），保存最新事件。
            // 如果发送文件失败，存在内存，稍候重试。
            cacheEvents(events);
            if (cacheEntry == null) {
                cacheEntry = cache.nextEntry();
            }
        }
        return ret;
    }

    protected String serialize(List events) {
        return JsonUtil.toJson(events);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ApiResult request(String path, Map<String, String> params, byte[] data, String contentType) {
        // Writes into the caller's map on every attempt, so credentials refreshed by sendWithRetry
        // between attempts are the ones sent.
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("udId", udid);
        params.put("uid", SogouPlus.getUid());
        params.put("sgId", SogouPlus.getSgId());
        params.put("token", token);

        return httpClient.postAs(
                baseUrl + path,
                params,
                data,
                new TypeToken<ApiResult<Object>>(){}.getType(),
                verbose);
    }

    public void flush() {
        // Unlike reportIfDue, this posts a tick without checking minReportInterval.
        handler.post(reportTask);
    }
}
