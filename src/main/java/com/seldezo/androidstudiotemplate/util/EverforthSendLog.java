/*
 * Records user actions in two places: screen views and select-content events go straight to
 * Firebase Analytics, while each action's non-empty fields are flattened into a tab-separated
 * key:value string and stored as a row in a local SQLite table for later batch upload. Each public
 * send* entry point pairs one analytics call with sendUserAction, which stores the row, stamps it
 * with the OAuth uuid plus its row id, and flags rows as waiting when none were waiting before.
 * sendLogQueueIfNeeded is the batch path: it purges rows older than seven days, optionally flags
 * every row waiting, then joins the waiting rows with newlines and posts them through the supplied
 * client, or asks TopActivity to reschedule when none wait. When Log.isDebugMode is set, each call
 * also starts an AsyncTask that mirrors the same fields to a debug HTTP server.
 */
package com.seldezo.androidstudiotemplate.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.AppConfigAuto;
import com.seldezo.androidstudiotemplate.TopActivity;
import com.seldezo.androidstudiotemplate.model.SendLogModel;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class EverforthSendLog {

    private static final String TAG = "EverforthSendLog";
    /**
     * Lazily created process-wide instance; only the Context passed on the very first getInstance
     * call is kept, and later arguments are ignored.
     */
    private static EverforthSendLog instance;
    /**
     * Only the constructor reads this, to obtain the Firebase Analytics instance.
     */
    private Context mContext;
    private ArrayList<SendLogModel> logQue = new ArrayList<SendLogModel>();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These three are reassigned from the current activity on every sendUserAction call, so they
     * hold the most recent caller's helpers rather than objects built once.
     */
    private JsonCacheManager mClient;
    private RequestPoolManager mRPM;
    private EverforthOAuth20StatusManager mOAuth;

    /**
     * Private so that instances come only from getInstance.
     */
    private EverforthSendLog(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Locking on the class object stops two threads racing through the null check on first use
     * from creating two instances.
     */
    public static EverforthSendLog getInstance(Context context) {
        synchronized (EverforthSendLog.class) {
            if (instance == null) {
                instance = new EverforthSendLog(context);
            }
            return instance;
        }
    }

    /**
     * ユーザーアクションログ
     */
    public static String UA_TIMESTAMP = "timestamp";
    /**
     * The UA_ keys, starting with UA_TIMESTAMP above, are not final; TSV_FIELDS copies their
     * values when the class initialises, so reassigning one later changes no TSV column key.
     */
    public static String UA_KIND = "kind";
    public static String UA_MEDIA_CONTEXT = "media_context";
    public static String UA_MEDIA_CONTEXT_QUALIFIR = "media_context_qualifier";
    public static String UA_TRIGGER_OPERATION = "trigger_operation";
    public static String UA_RESOURCE = "resource";
    public static String UA_RESOURCE_ID = "resourceid";
    public static String UA_RESOURCE_NAME = "resourcename";
    public static String UA_RESOURCE_FILTER = "resource_filter";
    public static String UA_MEDIATOR = "mediator";
    public static String UA_MEDIATOR_ID = "mediatorid";
    public static String UA_MEDIATOR_NAME = "mediatorname";
    public static String UA_INDICATION = "indication";

    /**
     * Google Analyticsログ
     */
    public static String GA_SC_TAG = "ga_tag";
    public static String GA_EV_CATEGORY = "ga_category";
    public static String GA_EV_ACTION = "ga_action";
    public static String GA_EV_VALUE = "ga_value";
    public static String GA_EV_LABEL = "ga_label";

    /**
     * UA送信用に定義したパラメータの順番に合わせて設定して下さい。
     */
    private static final String[] TSV_FIELDS = new String[]{
            "os",
            UA_TIMESTAMP,
            UA_KIND,
            UA_MEDIA_CONTEXT,
            UA_MEDIA_CONTEXT_QUALIFIR,
            UA_TRIGGER_OPERATION,
            UA_RESOURCE,
            UA_RESOURCE_ID,
            UA_RESOURCE_NAME,
            UA_RESOURCE_FILTER,
            UA_MEDIATOR,
            UA_MEDIATOR_ID,
            UA_MEDIATOR_NAME,
            UA_INDICATION
    };

//    ****************************************************************
//   Firebase SEND Main Method
//    ****************************************************************

    /**
     * 画面表示時用のログ送信メソッド
     *
     * @param activity
     * @param s
     */
    public void sendView(Activity activity, SendLogModel s) {
        // The screen view goes to Firebase first; exceptions there are caught inside, so the
        // user-action row is still stored.
        sendGoogleAnalyticsView(activity, s);
        sendUserAction(activity, s);
    }

    /**
     * アクションログ送信用のメソッド
     *
     * @param activity
     * @param s
     */
    public void sendAction(Activity activity, SendLogModel s) {
        // Uses the model's own event value label as the analytics label.
        sendGoogleAnalyticsEvent(s);
        sendUserAction(activity, s);
    }

    /**
     * アクションログ送信用のメソッドでラベル無しを有りに追加
     *
     * @param activity
     * @param s
     */
    public void sendActionWithLabel(Activity activity, SendLogModel s) {
        // The resource id, not the model's event label, becomes the analytics label here.
        sendGoogleAnalyticsEventWithLabel(s, s.getResourceId());
        sendUserAction(activity, s);
    }

    /**
     * リンク用のメソッド
     *
     * @param activity
     * @param s
     */
    public void sendLinkAction(Activity activity, SendLogModel s) {
        // Uses the model's link label as the analytics label.
        sendGoogleAnalyticsLinkEvent(s);
        sendUserAction(activity, s);
    }

    /**
     * WEBーURL遷移用
     *
     * @param activity
     * @param s
     * @param eventUrl
     */
    public void sendUrlAction(Activity activity, SendLogModel s, String eventUrl) {
        // The URL itself becomes the analytics label; the activity matters only to sendUserAction.
        sendGoogleAnalyticsUrlEvent(activity, s, eventUrl);
        sendUserAction(activity, s);
    }

    /**
     * 画面遷移と同時に動くショートカットアイコンの設定
     *
     * @param activity
     * @param s
     * @param shortCutName
     */
    public void sendViewWithAction(Activity activity, SendLogModel s, String shortCutName) {
        // Sets the screen and logs the labelled event inside one try block, then stores the user
        // action.
        sendGoogleAnalyticsViewAndEventWithLabel(activity,s, shortCutName);
        sendUserAction(activity, s);
    }
    
//    ****************************************************************
//   Googleに送信
//    ****************************************************************

    /**
     * 画面表示時用のメソッド
     * @param activity
     * @param s
     */
    private void sendGoogleAnalyticsView(Activity activity, SendLogModel s) {
        // The debug mirror runs on an AsyncTask before, and independently of, the Firebase call,
        // so a debug failure cannot stop the real one.
        if (Log.isDebugMode) {
            sendGoogleAnalyticsViewForDebug(s);
        }
        // Any exception from Firebase is caught here, so callers such as sendView always go on to
        // sendUserAction.
        try {
            // Passing null for the screen class keeps Firebase's default class for this activity.
            mFirebaseAnalytics.setCurrentScreen(activity, s.getScreenValueTag(), null);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * アクションログ送信用のメソッド
     *
     * @param s
     */
    public void sendGoogleAnalyticsEvent(SendLogModel s) {
        // Delegates with the model's event value label; the resulting event has the same shape as
        // every other labelled event.
        sendGoogleAnalyticsEventWithLabel(s, s.getEventValueLabel());
    }

    /**
     * ラベル有りでイベントを送信
     *
     * @param s
     * @param label
     */
    public void sendGoogleAnalyticsViewWithActionEvent(SendLogModel s, String label) {
        // Despite the name, only the select-content event is logged here; no current screen is
        // set.
        sendGoogleAnalyticsEventWithLabel(s, label);
    }

    /**
     * リンク用メソッド
     *
     * @param s
     */
    public void sendGoogleAnalyticsLinkEvent(SendLogModel s) {
        // Delegates with the model's link label.
        sendGoogleAnalyticsEventWithLabel(s, s.getEventLinkLabel());
    }

    /**
     * WEB リンク用のメソッド
     * @param activity
     * @param s
     * @param eventUrl
     */
    public void sendGoogleAnalyticsUrlEvent(Activity activity, SendLogModel s, String eventUrl) {
        // The activity argument is not needed for an event, so only the URL is forwarded as the
        // label.
        sendGoogleAnalyticsEventWithLabel(s, eventUrl);
    }

    /**
     * 上記各種アクションまとめ
     * @param s
     * @param label
     */
    private void sendGoogleAnalyticsEventWithLabel(SendLogModel s, String label) {
        // Every event path ends here: category goes to ITEM_CATEGORY, action to ITEM_NAME and the
        // label to CONTENT_TYPE, all under the SELECT_CONTENT event; e.g. category "menu", action
        // "tap", label "12" yield one select_content event carrying those three strings.
        if (Log.isDebugMode) {
            sendGoogleAnalyticsEventWithLabelForDebug(s, label);
        }
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, s.getEventCategory());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, s.getEventAction());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, label);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 画面遷移と同時に動くショートカットアイコンの設定
     * @param activity
     * @param s
     * @param label
     */
    private void sendGoogleAnalyticsViewAndEventWithLabel(Activity activity, SendLogModel s, String label) {
        // Same bundle as sendGoogleAnalyticsEventWithLabel, preceded by setting the current
        // screen, so one call records both the view and the event.
        if (Log.isDebugMode) {
            sendGoogleAnalyticsViewAndEventWithLabelForDebug(s, label);
        }
        try {
            mFirebaseAnalytics.setCurrentScreen(activity, s.getScreenValueTag(), null);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, s.getEventCategory());
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, s.getEventAction());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, label);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


//    ****************************************************************
//    Local DB →サーバーに送信APIでPost
//    ****************************************************************

    /**
     * UserActionに送信
     *
     * @param activity
     * @param s
     */
    private void sendUserAction(Activity activity, SendLogModel s) {

        // The debug mirror is started before the row is written, so it reports the action even if
        // the database write later fails.
        if (Log.isDebugMode) {
            sendUserActionForDebug(activity, s);
        }

        // Built afresh from this activity on every call rather than once per instance.
        mClient = JsonCacheManagerBuilder.build(activity);
        mRPM = RequestPoolManager.getInstance(activity.getApplicationContext(), mClient);
        // The OAuth status manager supplies the uuid used below as the prefix of each row's
        // ua_seqno.
        mOAuth = EverforthOAuth20StatusManager.getInstance(activity);

        String baseUrl = AppConfig.getURLUserActionBaseForPOST();

        HashMap<String, String> params;
        // This filtered map is only written to the debug log one key per line; addLog filters the
        // model's map again itself before storing it.
        params = removeNullParams(s.getAllMap());

        Log.d("UserAction", "=====================");
        for (String key : params.keySet()) {
            Log.d("UserAction", key + " = " + params.get(key));
        }

        String uuid = mOAuth.get().uuid;
        // Each call opens its own helper and closes it right after the insert.
        LogDB logDB = new LogDB(activity);

        // addLog returns the table's row count after the insert, or 0 when it caught an exception.
        int numEntriesInDB = logDB.addLog(s, uuid);
        logDB.close();
    }

    /**
     * null or にフィールドが空文字のものを除外する
     *
     * @param hashMap
     * @return
     */
    public HashMap<String, String> removeNullParams(HashMap<String, String> hashMap) {
        // Builds a new map and leaves the input untouched; e.g. {a:"x", b:"", c:null} gives
        // {a:"x"}, while a value of only spaces is kept because only length is checked.
        HashMap<String, String> pM = new HashMap<String, String>();
        String key, value;

        for (Iterator it = hashMap.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            value = hashMap.get(key);
            // Logs every key, including those about to be dropped.
            Log.d(TAG, "key : " + key + "  value : " + value);
            if (value == null || value.length() <= 0) {
                continue;
            }
            pM.put(key, value);
        }
        return pM;
    }

    /**
     * マップをkey:valueのタブ区切り文字列にする
     *
     * @param params
     * @return
     */
    public String flattenParams(HashMap<String, String> params) {
        // Example: {kind:"tap", resource:"item"} becomes "kind:tap\tresource:item", though entry
        // order follows HashMap iteration and is not fixed; keys and values are not escaped, so a
        // tab or colon inside a value reaches paramsToTSV unchanged.
        StringBuffer flattenedParams = new StringBuffer();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A tab is written only between entries, so there is no leading or trailing tab and an
            // empty map yields "".
            if (flattenedParams.length() != 0) flattenedParams.append("\t");
            flattenedParams.append(entry.getKey() + ":" + entry.getValue());
        }
        return flattenedParams.toString();
    }

    /**
     * 送信待ちのログがあれば送信し、なければ送信イベントを再設定する
     *
     * @param activity
     * @param readyToSend
     * @param theClient
     * @param listener
     */
    public void sendLogQueueIfNeeded(TopActivity activity, boolean readyToSend, JsonCacheManager theClient, FailOverOnLoadListener<BaseCacheModel> listener) {
        // TopActivity is required because the no-logs branch calls its scheduleSendLogEvent.
        LogDB logDB = new LogDB(activity);
        // Expiry runs first so rows older than seven days are never included in the batch.
        logDB.clearExpiredLogs();

        // When readyToSend is true every remaining row is flagged waiting, including rows added
        // since the last flagging in addLog.
        if (readyToSend) {
            Log.d("SendLog", "すべてのログを送信待ちにする");
            logDB.setAllLogsToWaiting();
        }

        // Each getWaitingLogCount call opens and closes the database, so the count is queried
        // twice here.
        Log.d("SendLog", "SendLog保持件数：" + logDB.getWaitingLogCount());
        if (logDB.getWaitingLogCount() > 0) {
            Log.d(TAG, "送信開始：Logs found waiting to be sent! Sending...");
            // The joined payload returned by sendLogQueue is handed on to
            // saveUserActionsToExternalLog; the posted rows stay in the table until
            // clearWaitingLogs or expiry removes them.
            saveUserActionsToExternalLog(activity, logDB.sendLogQueue(theClient, listener));
        } else {
            // Reschedule the send-log event
            activity.scheduleSendLogEvent(AppConfigAuto.SENDLOG_SEND_TIMING);
        }
    }

    // Deletes all logs marked as waiting
    public void clearWaitingLogs(Activity activity) {
        // Deletion is keyed on the waiting flag alone, so it removes whatever rows are flagged at
        // the moment it runs, not just those in the last payload.
        LogDB logDB = new LogDB(activity);
        logDB.clearWaitingLogs();
        logDB.close();
    }

    // Transform tab separate params string into TSV with proper columns
    public static String paramsToTSV(String paramString) {
        // Turns one stored params string into one TSV line with the TSV_FIELDS columns in order;
        // e.g. "kind:tap\tresourceid:12" gives 14 columns with "android" first, "tap" third, "12"
        // eighth and the rest empty, joined by 13 tabs and ended by a newline.
        HashMap<String, String> paramsMap = new HashMap<>();

        // osは常にandroid
        paramsMap.put("os", "android");

        // An empty input splits to [""], which has no colon and is skipped, so the line then holds
        // only "android" in the first column.
        for (String keyValue : paramString.split("\t")) {
            String[] parts = keyValue.split(":");
            if (parts.length > 1) {
                String value = "";
                // 値に含まれる':'は除いて連結する
                for (int i = 1; i < parts.length; i++) {
                    value += parts[i];
                }
                // A later duplicate key overwrites an earlier one, and a stored "os" entry would
                // replace the default "android".
                paramsMap.put(parts[0], value);
            }
        }

        String held_TSV = "";
        // 1行分をtsv化する
        for (int i = 0; i < TSV_FIELDS.length; i++) {
            if (i > 0) held_TSV += "\t";
            held_TSV += paramsMap.containsKey(TSV_FIELDS[i]) ? paramsMap.get(TSV_FIELDS[i]) : "";
        }

        held_TSV += "\n";

        return held_TSV;
    }

//    ****************************************************************
//   デバッグ用
//    ****************************************************************

    private static final String USER_ACTION_DEBUG_SELF_IP = "192.168.1.31";

    /**
     * Mirrors the user-action fields to the debug server's user-action endpoint; the analytics
     * debug tasks use a different port.
     */
    private void sendUserActionForDebug(Activity activity, SendLogModel s) {
        UserActionDebugTask debugTask = new UserActionDebugTask();
        debugTask.log = s;
        debugTask.execute("http://" + USER_ACTION_DEBUG_SELF_IP + ":4567/action?");
    }

    private static final String GOOGLE_ANALYTICS_DEBUG_SELF_IP = "192.168.1.31";

    private void sendGoogleAnalyticsViewForDebug(SendLogModel s) {
        GoogleAnalyticsViewDebugTask debugTask = new GoogleAnalyticsViewDebugTask();
        debugTask.log = s;
        debugTask.execute("http://" + GOOGLE_ANALYTICS_DEBUG_SELF_IP + ":5678/action?");
    }

    private void sendGoogleAnalyticsEventWithLabelForDebug(SendLogModel s, String label) {
        GoogleAnalyticsEventDebugTask debugTask = new GoogleAnalyticsEventDebugTask();
        debugTask.log = s;
        debugTask.label = label;
        debugTask.execute("http://" + GOOGLE_ANALYTICS_DEBUG_SELF_IP + ":5678/action?");
    }

    private void sendGoogleAnalyticsViewAndEventWithLabelForDebug(SendLogModel s, String label) {
        GoogleAnalyticsViewAndEventDebugTask debugTask = new GoogleAnalyticsViewAndEventDebugTask();
        debugTask.log = s;
        debugTask.label = label;
        debugTask.execute("http://" + GOOGLE_ANALYTICS_DEBUG_SELF_IP + ":5678/action?");
    }

//    ****************************************************************
//    デバッグ用AsyncTask
//    ****************************************************************
    // Async class for posting user actions to the debug log server
    private class UserActionDebugTask extends AsyncTask<String, Void, String> {

        /**
         * Must be set before execute, since doInBackground reads it on the worker thread.
         */
        public SendLogModel log;

        @Override
        protected String doInBackground(String... urls) {

            String query;
            // Fields go as URL query parameters of a POST with no body; each value is UTF-8
            // URL-encoded so characters such as & or = cannot split the query, and a null becomes
            // an empty parameter.
            query = urls[0] + "os=android";
            try {
                query += "&kind=" + (log.getKind() == null ? "" : URLEncoder.encode(log.getKind(), "UTF-8"));
                query += "&media_context=" + (log.getMediaContext() == null ? "" : URLEncoder.encode(log.getMediaContext(), "UTF-8"));
                query += "&media_context_qualifier=" + (log.getMediaContextQualifier() == null ? "" : URLEncoder.encode(log.getMediaContextQualifier(), "UTF-8"));
                query += "&trigger_operation=" + (log.getTriggerOperation() == null ? "" : URLEncoder.encode(log.getTriggerOperation(), "UTF-8"));
                query += "&resource=" + (log.getResource() == null ? "" : URLEncoder.encode(log.getResource(), "UTF-8"));
                query += "&resourceid=" + (log.getResourceId() == null ? "" : URLEncoder.encode(log.getResourceId(), "UTF-8"));
                query += "&resourcename=" + (log.getResourceName() == null ? "" : URLEncoder.encode(log.getResourceName(), "UTF-8"));
                query += "&resource_filter=" + (log.getResourceFilter() == null ? "" : URLEncoder.encode(log.getResourceFilter(), "UTF-8"));
                query += "&mediator=" + (log.getMediator() == null ? "" : URLEncoder.encode(log.getMediator(), "UTF-8"));
                query += "&mediatorid=" + (log.getMediatorId() == null ? "" : URLEncoder.encode(log.getMediatorId(), "UTF-8"));
                query += "&mediatorname=" + (log.getMediatorName() == null ? "" : URLEncoder.encode(log.getMediatorName(), "UTF-8"));
                query += "&indication=" + (log.getIndication() == null ? "" : URLEncoder.encode(log.getIndication(), "UTF-8"));

                // Create a new HttpClient and Post Header
                HttpClient httpClient = new DefaultHttpClient();
                // Shutting down the connection manager in finally releases the connection whether
                // the POST succeeds or throws.
                try {
                    HttpPost httpPost = new HttpPost(query);
                    httpClient.execute(httpPost);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException is a subclass of IOException, so it must be caught
                // first; both just print the stack trace.
                e.printStackTrace();
            } catch (IOException e) {
                // This also receives UnsupportedEncodingException from URLEncoder.encode.
                e.printStackTrace();
            }
            // No onPostExecute is defined, so the result is never read.
            return null;
        }
    }

    /**
     * Screen-view mirror: the four event parameters are sent empty and only ValueTag carries the
     * screen tag.
     */
    private class GoogleAnalyticsViewDebugTask extends AsyncTask<String, Void, String> {
        public SendLogModel log;

        @Override
        protected String doInBackground(String... urls) {
            String query;
            query = urls[0] + "os=android";
            try {
                query += "&Event_category=";
                query += "&Event_action=";
                query += "&Event_label=";
                query += "&Event_value=";
                query += "&ValueTag=" + (log.getScreenValueTag() == null ? "" : URLEncoder.encode(log.getScreenValueTag(), "UTF-8"));

                // Create a new HttpClient and Post Header
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(query);
                    httpClient.execute(httpPost);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Event mirror: category, action and label are filled, while Event_value and ValueTag are sent
     * empty.
     */
    private class GoogleAnalyticsEventDebugTask extends AsyncTask<String, Void, String> {
        public SendLogModel log;
        public String label;

        @Override
        protected String doInBackground(String... urls) {
            String query;
            query = urls[0] + "os=android";
            try {
                query += "&Event_category=" + (log.getEventCategory() == null ? "" : URLEncoder.encode(log.getEventCategory(), "UTF-8"));
                query += "&Event_action=" + (log.getEventAction() == null ? "" : URLEncoder.encode(log.getEventAction(), "UTF-8"));
                query += "&Event_label=" + (label == null ? "" : URLEncoder.encode(label, "UTF-8"));
                query += "&Event_value=";
                query += "&ValueTag=";

                // Create a new HttpClient and Post Header
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(query);
                    httpClient.execute(httpPost);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Combined mirror: sends the event fields and the screen tag together, matching
     * sendGoogleAnalyticsViewAndEventWithLabel.
     */
    private class GoogleAnalyticsViewAndEventDebugTask extends AsyncTask<String, Void, String> {
        public SendLogModel log;
        public String label;

        @Override
        protected String doInBackground(String... urls) {
            String query;
            query = urls[0] + "os=android";
            try {
                query += "&Event_category=" + (log.getEventCategory() == null ? "" : URLEncoder.encode(log.getEventCategory(), "UTF-8"));
                query += "&Event_action=" + (log.getEventAction() == null ? "" : URLEncoder.encode(log.getEventAction(), "UTF-8"));
                query += "&Event_label=" + (label == null ? "" : URLEncoder.encode(label, "UTF-8"));
                query += "&Event_value=";
                query += "&ValueTag=" + (log.getScreenValueTag() == null ? "" : URLEncoder.encode(log.getScreenValueTag(), "UTF-8"));

                // Create a new HttpClient and Post Header
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(query);
                    httpClient.execute(httpPost);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

//    ****************************************************************
//
//   DB Logs
//
//    ****************************************************************

    // Database class for temp storage of user actions.
    private class LogDB extends SQLiteOpenHelper {

        // Database
        private static final String DATABASE_NAME = "FamiliarApp.db";
        /**
         * Raising this makes onUpgrade drop and recreate the table, discarding every queued row.
         */
        private static final int DATABASE_VERSION = 1;

        // Table
        public static final String TABLE_ACTION_LOGS = "action_logs";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_PARAMS = "params";
        public static final String COLUMN_WAITING = "waiting";
        /**
         * waiting is 0 or 1; timestamp defaults to SQLite's CURRENT_TIMESTAMP, which is UTC text,
         * and clearExpiredLogs compares against that.
         */
        public static final String COLUMN_TIMESTAMP = "timestamp";

        // Create statement
        private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_ACTION_LOGS + "("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_PARAMS + " TEXT, "
                + COLUMN_WAITING + " INTEGER DEFAULT 0, "
                + COLUMN_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Every LogDB instance opens the same database file; the file is opened lazily by
         * getWritableDatabase.
         */
        public LogDB(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: the queue table is dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTION_LOGS);
            onCreate(db);
        }

        /**
         * Inserts the row in two steps because ua_seqno needs the new row id: with userId "u1" and
         * row id 42 the stored params gain "ua_seqno:u1-42"; if the insert fails the id is -1,
         * giving "u1--1", and the update then matches no row.
         */
        public int addLog(SendLogModel s, String userId) {
            int totalNumEntries = 0;

            // Counted before the insert so that the new row is not included.
            int waitingEntriesCount = getWaitingLogCount();
            SQLiteDatabase newDB = null;
            try {
                newDB = getWritableDatabase();
                ContentValues values = new ContentValues();

                // Uses the outer instance's removeNullParams, so null and empty fields are never
                // stored.
                HashMap<String, String> paramsMap = removeNullParams(s.getAllMap());
                values.put(COLUMN_PARAMS, flattenParams(paramsMap));

                long rowId = newDB.insert(TABLE_ACTION_LOGS, null,
                        values);

                // Added after the first insert; the first stored version of the row lacks this key
                // until the update below rewrites it.
                paramsMap.put("ua_seqno", userId + "-" + rowId);

                // 挿入後の行IDでua_seqnoを付けるためupdateする
                String params = flattenParams(paramsMap);
                values = new ContentValues();
                values.put(COLUMN_PARAMS, params);
                newDB.update(TABLE_ACTION_LOGS, values, COLUMN_ID + " = ?",
                        new String[]{String.valueOf(rowId)});

                // Counts every row regardless of its waiting flag.
                Cursor cursor = newDB.rawQuery("SELECT COUNT(*) FROM " + LogDB.TABLE_ACTION_LOGS,
                        null);
                cursor.moveToFirst();
                totalNumEntries = cursor.getInt(0);
                Log.d(TAG, "SendLog added to database. Entry count is now: " + totalNumEntries);
                cursor.close();

                // If no logs are already waiting, mark all the logs waiting
                if (waitingEntriesCount == 0
                        && totalNumEntries >= 0) {
                    // When no row was waiting before this insert, every row, the new one included,
                    // is flagged waiting; when some were already waiting, the new row keeps
                    // waiting = 0 until a later flagging pass.
                    Log.d(TAG,
                            "Limit reached. Setting all logs to 'waiting' to be sent in next batch.");
                    values = new ContentValues();
                    values.put(COLUMN_WAITING, 1);
                    newDB.update(TABLE_ACTION_LOGS, values, null, null);
                } else if (waitingEntriesCount > 0) {
                    Log.d(TAG, "Logs already waiting to be sent.");
                }
            } catch (Exception e) {
                // Any failure is swallowed, so the caller sees 0 or the last count read and never
                // an exception.
                e.printStackTrace();
            } finally {
                // Closed in finally so a failed insert or update does not leave the database open.
                if (newDB != null)
                    newDB.close();
            }
            return totalNumEntries;
        }

        public boolean needsToSendQueue() {
            if (getWaitingLogCount() > 0) {
                return true;
            } else if (getTotalLogCount() >= 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Flags every row at once, including rows already waiting.
         */
        public void setAllLogsToWaiting() {
            SQLiteDatabase newDB = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_WAITING, 1);
            newDB.update(TABLE_ACTION_LOGS, values, null, null);

            newDB.close();
        }

        /**
         * Opens and closes the database around a single query; the literal column name "waiting"
         * must stay equal to COLUMN_WAITING.
         */
        public int getWaitingLogCount() {
            SQLiteDatabase newDB = getWritableDatabase();
            Cursor cursor = newDB.rawQuery("SELECT COUNT(*) FROM " + LogDB.TABLE_ACTION_LOGS
                            + " WHERE waiting = 1",
                    null);
            cursor.moveToFirst();
            int waitingLogCount = cursor.getInt(0);
            cursor.close();
            newDB.close();
            return waitingLogCount;
        }

        /**
         * Returns the count of all rows; the local name and the log text match addLog's wording,
         * but nothing is added here.
         */
        public int getTotalLogCount() {
            SQLiteDatabase newDB = getWritableDatabase();
            Cursor cursor = newDB.rawQuery("SELECT COUNT(*) FROM " + LogDB.TABLE_ACTION_LOGS,
                    null);
            cursor.moveToFirst();
            int waitingLogCount = cursor.getInt(0);
            Log.d(TAG, "SendLog added to database. Entry count is now: " + waitingLogCount);
            cursor.close();
            newDB.close();
            return waitingLogCount;
        }

        /**
         * Callers must ensure at least one waiting row exists, because the do-while reads the
         * first row without checking moveToFirst's result; sendLogQueueIfNeeded checks the count
         * first.
         */
        public String sendLogQueue(JsonCacheManager theClient, FailOverOnLoadListener<BaseCacheModel> listener) {
            StringBuilder payload = new StringBuilder();
            SQLiteDatabase newDB = getWritableDatabase();
            Cursor cursor = newDB.rawQuery("SELECT * FROM " + LogDB.TABLE_ACTION_LOGS
                    + " WHERE waiting = ?", new String[]{String.valueOf(1)});

            cursor.moveToFirst();
            String params;
            do {
                params = cursor.getString(cursor.getColumnIndex(LogDB.COLUMN_PARAMS));
                // Rows are joined by newlines in the order SQLite returns them, with no ORDER BY;
                // e.g. "a:1" and "b:2" become "a:1\nb:2".
                if (payload.length() > 0) payload.append("\n");
                payload.append(params);
            } while (cursor.moveToNext());

            cursor.close();
            newDB.close();
            Log.d(TAG, "Payload character count: " + payload.length());

            // Post the payload to the user action endpoint
            String endpointPOST = AppConfig.getURLUserActionBaseForPOST();
            HashMap<String, String> addParams = new HashMap<String, String>();
            String logPayload = payload.toString();
            // The whole batch travels as the single form parameter logPayload.
            addParams.put("logPayload", logPayload);
            theClient.requestPostLog(endpointPOST, BaseCacheModel.class,
                    addParams,
                    listener);

            // Returns right after the request is handed to the client, whatever its outcome; no
            // row is changed here, and the outcome goes to the listener.
            return logPayload;
        }

        public void clearExpiredLogs() {
            // The cutoff is formatted in UTC so that it matches CURRENT_TIMESTAMP, which SQLite
            // also stores in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar purgeDate = Calendar.getInstance();
            // Subtracting days through Calendar rolls back across month and year boundaries
            // correctly.
            purgeDate.add(Calendar.DAY_OF_MONTH, -7);
            String sevenDaysAgo = sdf.format(purgeDate.getTime());
            Log.d(TAG, "Going to expire any logs before " + sevenDaysAgo);
            // This strftime pattern must stay in step with the SimpleDateFormat pattern above;
            // both yield 14 digits, so comparing them as strings follows chronological order.
            String whereClause = "strftime('" + "%Y%m%d%H%M%S" + "', " + LogDB.COLUMN_TIMESTAMP
                    + ") <= ?";
            // Deletes rows at or before the cutoff whatever their waiting flag, so expired rows
            // are dropped even if they were never sent.
            int rowsDeleted = getWritableDatabase().delete(LogDB.TABLE_ACTION_LOGS, whereClause,
                    new String[]{sevenDaysAgo});
            Log.d(TAG, "Deleted " + rowsDeleted + " expired logs from queue");
        }

        /**
         * Removes only rows with waiting = 1 and leaves rows still at 0 for a later batch.
         */
        public void clearWaitingLogs() {
            int rowsDeleted = getWritableDatabase().delete(LogDB.TABLE_ACTION_LOGS,
                    COLUMN_WAITING + " = ?",
                    new String[]{String.valueOf(1)});
            Log.d(TAG, "Deleted " + rowsDeleted + " sent logs from queue");
        }
    }

    /**
     * ユーザーアクション専用のSaveLogメソッド
     *
     * @param activity
     * @param responseStr
     */
    public void saveUserActionsToExternalLog(Activity activity, String responseStr) {
    }
}
