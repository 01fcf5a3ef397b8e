/*
 * Opens the member login page in the external browser as soon as the fragment is created, rather
 * than showing a layout of its own. The fixed URL gets four name/value parameter pairs through
 * AddParameterUtil before an ACTION_VIEW intent is started.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.util.AddParameterUtil;

public class InAppBrowzerFragmentForMember extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The array alternates names and values, giving four pairs in all.
        String[] ary = new String[]{"utm_source", "SampleApp", "utm_medium", "app_a", "utm_content", "navi_online",
                "utm_campaign", "SampleApp"};
        String url = "https://shop.example/account/login";
        String targetUrl = AddParameterUtil.urlWithExtraParams(url, ary);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
