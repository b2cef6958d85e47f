/*
 * Collects stat events in three stages. report builds a JSON record and queues it in memory,
 * onTick moves the queue into the StatDao store, and onDispatch uploads every stored record in one
 * encrypted POST and starts a delete of those rows only on HTTP 200. The Context is kept from the
 * latest report, and the database and StatConfig need it.
 */
package cn.alletia.nga.stat.task;

import android.content.Context;

import cn.alletia.nga.channel.ChannelUtil;
import cn.alletia.nga.model.DeviceInfo;
import cn.alletia.nga.model.StatConfig;
import cn.alletia.nga.model.StatEvent;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.stat.db.StatDao;
import cn.alletia.nga.stat.db.StatRecord;
import cn.alletia.nga.storage.InstanceCache;
import cn.alletia.nga.storage.StatDatabase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues reported events, stores them on each tick and uploads the stored ones on each dispatch.
 */
public class StatManager implements StatListener {

    static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(StatManager.class.getName());
    /**
     * Created lazily by create; getInstance is the same call.
     */
    private static StatManager instance;
    private static StatDatabase database;
    /**
     * Set on every report, so it stays null until the first report.
     */
    private static Context context;
    private final List<StatRecord> queue = new ArrayList<StatRecord>();

    public static synchronized StatManager create() {
        if (instance == null) {
            instance = new StatManager();
        }
        return instance;
    }

    public static StatManager getInstance() {
        return create();
    }

    /**
     * The first call must come after a report has set the context.
     */
    public static synchronized StatDatabase getDatabase() {
        if (database == null) {
            database = new StatDatabase(context);
        }
        return database;
    }

    public static Context getContext() {
        return context;
    }

    public void report(NGAProperties props, String action) {
        report(props, action, null);
    }

    public void report(NGAProperties props, String action, String extra) {
        // Actions the filter rejects are dropped before any JSON is built.
        if (!StatEventFilter.isValidEvent(action)) {
            return;
        }
        context = props.getActivity().getApplicationContext();
        JSONObject json = ChannelUtil.buildRequestJson(new StatEvent(props, action, extra), new DeviceInfo(context), null);
        synchronized (queue) {
            // Records are queued in memory only; nothing is stored until the next tick.
            queue.add(new StatRecord(0, json.toString().getBytes(StandardCharsets.UTF_8), 0, System.currentTimeMillis()));
        }
    }

    @Override
    public void onTick() {
        List<StatRecord> records;
        synchronized (queue) {
            // The queue is copied and cleared under the lock, so reports can go on while the
            // records are stored.
            records = new ArrayList<StatRecord>(queue);
            queue.clear();
        }
        for (StatRecord record : records) {
            InstanceCache.getInstance(StatDao.class).insert(record);
        }
    }

    /** Uploads every stored record; on 200 the sent rows are deleted, else they wait for the next. */
    @Override
    public void onDispatch(int mode) {
        try {
            List<StatRecord> records = InstanceCache.getInstance(StatDao.class).queryRecords(null, null);
            // Nothing stored means no request at all.
            if (records.isEmpty()) {
                return;
            }
            JSONArray stats = new JSONArray();
            StringBuilder ids = new StringBuilder();
            for (StatRecord record : records) {
                stats.put(new JSONObject(new String(record.data, StandardCharsets.UTF_8)));
                // For ids 3, 7 and 9 this builds "(3,7,9" and the ")" is added on success, giving
                // "(3,7,9)".
                ids.append(ids.length() == 0 ? "(" : ",").append(record.id);
            }
            // All records go in one body, {"stats": [...]}, encrypted with the channel id from the
            // stored context.
            String body = ChannelUtil.encryptRequest(new JSONObject().put("stats", stats), ChannelUtil.getChannelId(context));
            HttpURLConnection connection = (HttpURLConnection) new URL(StatConfig.getInstance().getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            log.debug("Stat# dispatch " + records.size() + " records: " + code);
            // Any other status leaves the rows stored, so the next dispatch sends them again.
            if (code == 200) {
                new Thread(new StatDeleteTask(this, 0, ids.append(")").toString())).start();
            }
        } catch (Exception e) {
            // Failures are only logged; the stored records stay for the next dispatch.
            log.warn("Stat# dispatch failed: " + e);
        }
    }
}
