/*
 * Wraps two database helpers, one for call rows and one for classroom rows, and gives the screens
 * ordered lists of each. Both readers sort newest first and then regroup by getPeople, so a
 * person's rows end up together. Every write or delete is followed by one RecentObserver
 * notification, so registered observers hear of each change.
 */
package com.melriren.mobile.edusch.model;

import com.melriren.db.HistoryRecordDBHelper;
import com.melriren.db.RecentDBHelper;
import com.melriren.mobile.edusch.module.HistoryNickName;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.RecentNickItem;
import com.melriren.mobile.edusch.observers.RecentObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the recent-call records (table recent) and the classroom records (table
 * history_record), and tells RecentObserver after each change.
 */
public class RecentModel {

    /**
     * Kind of call. Stored as its ordinal (RecenListItem.getIsVedio), so never reorder.
     */
    public enum TalkType {
        voice,
        video
    }

    /**
     * How a call went. Stored as its ordinal (RecenListItem.getStatus), so never reorder.
     */
    public enum TalkState {
        call_out_cancel,
        call_out_reject,
        call_out_NoListen,
        call_out_accept,
        call_in_accpet,
        call_in_NoListen
    }

    /**
     * Each model owns its own helper instances; nothing here is static.
     */
    private final RecentDBHelper recentHelper = new RecentDBHelper();
    private final HistoryRecordDBHelper historyHelper = new HistoryRecordDBHelper();

    /**
     * The recent calls of the user, grouped by people: the person called most recently first, and
     * each person's calls next to each other, newest first. RecentActivity merges each such run
     * into one row.
     */
    public List<RecenListItem> getHistroyCall(long userId) {
        List<RecenListItem> rows = recentHelper.queryForAll(userId);
        Collections.sort(rows, new Comparator<RecenListItem>() {
            @Override
            public int compare(RecenListItem lhs, RecenListItem rhs) {
                return compareNewestFirst(lhs.getBegin(), rhs.getBegin());
            }
        });
        // The LinkedHashMap keeps the order in which each person first appears, and because the
        // rows are already sorted, that is the time of the person's newest call. Example: A at 30,
        // B at 20, A at 10 becomes A 30, A 10, B 20.
        Map<String, List<RecenListItem>> byPeople = new LinkedHashMap<String, List<RecenListItem>>();
        for (RecenListItem row : rows) {
            List<RecenListItem> calls = byPeople.get(row.getPeople());
            if (calls == null) {
                calls = new ArrayList<RecenListItem>();
                byPeople.put(row.getPeople(), calls);
            }
            // Each row is added wrapped in a RecentNickItem rather than as the queried object
            // itself.
            calls.add(new RecentNickItem(row));
        }
        List<RecenListItem> result = new ArrayList<RecenListItem>();
        for (List<RecenListItem> calls : byPeople.values()) {
            result.addAll(calls);
        }
        // A person's run keeps the newest-first order of the sort. Collections.sort is stable, so
        // equal begin times keep the helper's order.
        return result;
    }

    /**
     * The classroom records of the user, in the same order as getHistroyCall.
     */
    public List<HistoryRecord> getHistoryRecords(long userId) {
        List<HistoryRecord> rows = historyHelper.queryForAll(userId);
        Collections.sort(rows, new Comparator<HistoryRecord>() {
            @Override
            public int compare(HistoryRecord lhs, HistoryRecord rhs) {
                return compareNewestFirst(lhs.getBegin(), rhs.getBegin());
            }
        });
        // Same grouping as getHistroyCall, with the rows wrapped as HistoryNickName.
        Map<String, List<HistoryRecord>> byPeople = new LinkedHashMap<String, List<HistoryRecord>>();
        for (HistoryRecord row : rows) {
            List<HistoryRecord> records = byPeople.get(row.getPeople());
            if (records == null) {
                records = new ArrayList<HistoryRecord>();
                byPeople.put(row.getPeople(), records);
            }
            records.add(new HistoryNickName(row));
        }
        List<HistoryRecord> result = new ArrayList<HistoryRecord>();
        for (List<HistoryRecord> records : byPeople.values()) {
            result.addAll(records);
        }
        return result;
    }

    /**
     * Stores the call as a new row (for the logged-in user). The same object may be added again
     * after changing it; each call adds one row.
     */
    public void addCallRecord(RecenListItem item) {
        recentHelper.create(item);
        RecentObserver.getInstance().notifyDataChange();
    }

    public void addHistoryRecord(List<HistoryRecord> records) {
        for (HistoryRecord record : records) {
            historyHelper.create(record);
        }
        // One notification for the whole batch, sent even for an empty list.
        RecentObserver.getInstance().notifyDataChange();
    }

    /**
     * Deletes the recent calls with this begin time and other party.
     */
    public void deleteRecord(long begin, String ulUserID) {
        recentHelper.remove(begin, ulUserID);
        RecentObserver.getInstance().notifyDataChange();
    }

    /**
     * Deletes the classroom records with this end time and other party.
     */
    public void deleteHistoryRecordByUserId(long end, String ulUserID) {
        // The helper takes the user id before the end time, the reverse of this method's
        // parameters.
        historyHelper.removeByUserId(ulUserID, end);
        RecentObserver.getInstance().notifyDataChange();
    }

    private static int compareNewestFirst(long lhs, long rhs) {
        // Compares instead of subtracting: casting the long difference of two times to int could
        // overflow and flip the sign.
        return lhs > rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
