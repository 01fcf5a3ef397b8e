/*
 * Keeps one shared AsyncHttpClient with a persistent cookie store and sends the member login
 * request through it. requestLogin reads the stored account id and password from
 * AppSettingManager, encrypts the password and posts both as JSON. It reports through
 * CustomAsyncHttpListenerForLogin: status 0 with the decoded ExtraServerTransportModel on success,
 * or -1 for any failure.
 */
package com.seldezo.androidstudiotemplate.util;

import android.content.Context;
import android.util.Log;

import com.quanovo.libv2.setting.AppSettingManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import net.arnx.jsonic.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAsyncHttpClient {

  private final static String TAG = "CustomAsyncHttpClient";

  private final static String API_BASE_URL_COMMON = "http://www.brand.example";
  private final static String API_BASE_URL = "https://www.store.example";

  private final static String API_USER_LOGIN_COMMAND = "/services/posapi/apcloud_cusinfo.aspx";


  private Context mContext;

  private AsyncHttpClient mAsyncHttpClient = null;

  /**
   * 5 * 60 * 1000 = 300000 ms, that is five minutes.
   */
  private final static long EFFECTIVE_TIME = 5 * 60 * 1000;

  private static CustomAsyncHttpClient instance = null;



  /**
   * Only reached through getInstance; with a null context both fields stay null.
   */
  private CustomAsyncHttpClient(Context context) {
    if(context == null) {
      Log.d(TAG, "Contextを設定してください");
      return;
    }

    mAsyncHttpClient = new AsyncHttpClient();
    mContext = context;
    mAsyncHttpClient.setCookieStore(new PersistentCookieStore(context));


  }

  /**
   * The first non-null context creates the instance and later contexts are ignored; a null context
   * just returns the current instance, which is null if none exists yet.
   */
  public static CustomAsyncHttpClient getInstance(Context context) {
    if(context != null) {
      // The lock keeps two threads from each building an instance on first use.
      synchronized(CustomAsyncHttpClient.class) {
        if(instance == null) {
          instance = null;
          instance = new CustomAsyncHttpClient(context);
        }
      }
    }
    return instance;

  }

  public interface OnAuthListener{
    void onAuthSuccess(int kind, String encryptedString);

    void onAuthFail(int kind);
  }

  public interface OnExtraLoginListener{
    void onCustomLoginSuccess(int kind, ExtraServerTransportModel etm);
    void onCustomLoginFail(int kind);
  }

  public interface CustomAsyncHttpListenerForLogin {

    /**
     * ログイン・チェック失敗
     */
    void onAsyncHttpListenerForLoginFailure(int status);

    /**
     *  ログイン・チェック成功
     */
    void onAsyncHttpListenerForLoginSuccess(int status, ExtraServerTransportModel etm);

  }

  /**
   * asm and listener must be non-null, because both are used without checks.
   */
  public void requestLogin(final AppSettingManager asm, final CustomAsyncHttpListenerForLogin listener) {

    final String accountId = asm.getString("pref_customasynchttpclient_members_account_id");
    final String encryptedPassword = EncryptionUtil.encrypt(asm.getString("pref_customasynchttpclient_members_password"));

    JSONObject jsonObject = new JSONObject();
    StringEntity stringEntry = null;
    try {

      jsonObject.put("uid", accountId);
      jsonObject.put("pwd", encryptedPassword );
      stringEntry = new StringEntity(jsonObject.toString(), "utf-8");


    } catch (JSONException e) {
      // On a JSON error stringEntry stays null, which sends control to the failure branch below.
      e.printStackTrace();
    }

    if(mContext != null && stringEntry != null) {
      String LOGIN_URL = API_BASE_URL + API_USER_LOGIN_COMMAND;
      // Each onFailure overload handles a different error body type, and all three report -1, so
      // the listener sees one kind of failure.
      mAsyncHttpClient.post(mContext, LOGIN_URL, stringEntry,"application/json", new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          Log.d(TAG, "ユーザ情報取得（API）：通信失敗");
          listener.onAsyncHttpListenerForLoginFailure(-1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          super.onFailure(statusCode, headers, responseString, throwable);
          Log.d(TAG, "ユーザ情報取得（API）：通信失敗");
          listener.onAsyncHttpListenerForLoginFailure(-1);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
          super.onFailure(statusCode, headers, throwable, errorResponse);
          Log.d(TAG, "ユーザ情報取得（API）：通信失敗");
          listener.onAsyncHttpListenerForLoginFailure(-1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          super.onSuccess(statusCode, headers, response);
          Log.d(TAG, "ユーザ情報取得（API）：通信成功");

          // A success with no JSON object body is still reported as a failure.
          if(response == null ) {
            listener.onAsyncHttpListenerForLoginFailure(-1);
          }else {
            // JSONIC fills the model from the response keys; the HTTP status code is not passed
            // on, and success is reported as 0.
            ExtraServerTransportModel etm = JSON.decode(response.toString(), ExtraServerTransportModel.class);
            listener.onAsyncHttpListenerForLoginSuccess(0 , etm);
          }
        }


      });

    }else {
      listener.onAsyncHttpListenerForLoginFailure(-1);
    }

  }


  public interface CustomOnLoadListener{
    /**
     * These methods use org.apache.http.Header, not the cz.msebera Header that the login handler
     * receives.
     */
    void onloadSuccess(int flag, int statusCode, org.apache.http.Header[] headers,byte[] responseBody);

    void onloadFail(int flag, int statusCode, org.apache.http.Header[] headers, byte[] responseBody);
  }

}
