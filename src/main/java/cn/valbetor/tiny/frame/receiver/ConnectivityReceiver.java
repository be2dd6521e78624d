/*
 * Responds to a broadcast by reading the mobile, Wi-Fi and active network states from
 * ConnectivityManager and showing all three in one toast through UIUtils.
 */
package cn.valbetor.tiny.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.valbetor.tiny.util.UIUtils;

public class ConnectivityReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// Stays empty when there is no active network, so the toast then ends with "active:"
		// followed by nothing.
		String activeTypename="";
		if(active!=null){
			 activeTypename = active.getTypeName();
		}
		
		UIUtils.showToast(context, "mobile:"+(mobile!=null && mobile.isConnected())+"\n"+"wifi:"+wifi.isConnected()+"\n"+"active:"+activeTypename);
	}

}
