/*
 * An in-app browser variant for the online shop that only changes the view log: sendUAForBrowser
 * records a browse page view in the online-shop context, with the page URL held in mURL as the
 * resource.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;

import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;

public class InAppBrowzerFragmentForOnlineStore extends InAppBrowzerFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg!=null){
			arg.getString("url");
		}
	}

	@Override
	public void sendUAForBrowser()
	{
		EverforthSendLog sendlog = EverforthSendLog.getInstance(getActivity());
		sendlog.sendView(getActivity(), SendLogModelBuilder.getPageViewLogModelWithResourceName(
				SLConst.UAConst.Kind.BROWSE, SLConst.UAConst.MediaContext.ONLINESHOP, "", SLConst.UAConst.Resouce.URL, "", mURL));
	}
}
