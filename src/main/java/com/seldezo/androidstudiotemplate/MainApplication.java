/*
 * Reads the bundled asset AutoBuildAppConfig.json when the process starts and parses it into an
 * AutoBuildConfigModel kept in a static field. It then registers the default notification channel
 * and publishes the instance through the static application field. getAutoConfig hands the parsed
 * model to other code, such as the detail fragment's date format choice. It returns null whenever
 * reading or parsing failed, because onCreate returns early in those cases. Those early returns
 * also skip channel creation and leave application null.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {
    public static final String CHANNEL_ID_NORMAL = "channel_id_normal";
    public static MainApplication application;
    private static AutoBuildConfigModel autoBuildConfigModelData;

    @Override
    public void onCreate() {
        super.onCreate();

        AssetManager assets = getAssets();
        InputStream inputStream;
        String configStr = null;
        try {
            //AutoBuildAppConfig.jsonを読み取り
            inputStream = assets.open("AutoBuildAppConfig.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are appended without separators, so the JSON text loses its line breaks; the
            // JSON parser does not need them.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            configStr = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // configStr stays null only when opening or reading the asset threw an IOException.
        if (configStr == null) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(configStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject stays null only when the text was not a valid JSON object.
        if (jsonObject == null) {
            return;
        }
        autoBuildConfigModelData = new AutoBuildConfigModel(jsonObject);

        //チャネル
        addChannel();
        application = this;
    }

    private void addChannel() {
        // Notification channels exist from API 26; on older versions this method does nothing and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the public CHANNEL_ID_NORMAL constant, so notifications built
            // elsewhere must use that same id to land in this channel.
            NotificationChannel channel_normal = new NotificationChannel(CHANNEL_ID_NORMAL, "通知", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            channel_normal.enableLights(true);
            channel_normal.setLightColor(Color.WHITE);
            channel_normal.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel_normal);
            }
        }
    }

    public static AutoBuildConfigModel getAutoConfig() {
        return autoBuildConfigModelData;
    }
}
