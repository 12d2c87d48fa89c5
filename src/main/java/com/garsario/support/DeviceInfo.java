package com.garsario.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import com.garsario.Settings;

public final class DeviceInfo
{
   private static boolean sdCardMounted = false;
   
   static
   {
      String state = Environment.getExternalStorageState();
      if ("mounted".equals(state))
      {
    	  sdCardMounted = true;
      }
   }
   
   public static boolean isNetworkConnected(Context context)
   {
      try
      {
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         if (connectivityManager != null)
         {
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            if (networkinfo != null)
            {
               boolean flag = networkinfo.isConnected();
               if (flag)
               {
                  NetworkInfo.State state = networkinfo.getState();
                  if (state == NetworkInfo.State.CONNECTED)
                  {
                     return true;
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
    	  Log.v("error",e.toString());
      }
      
      return false;
   }

   public static String readDeviceId(Context context)
   {
      String deviceId = "";
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = tm.getDeviceId();
      if (deviceId == null)
         deviceId = "";
      return deviceId;
   }
   
   public static String getUserId(Context context){
	   String userId = "";
	   if(Settings.userIdFileEnabled){
	   	try {
	   		File file = new File(Settings.userIdFilePath);
	   		FileInputStream is = new FileInputStream(file);
	   		Properties pro = new Properties(); 
	   		pro.load(is);
	   		is.close();
	   		userId = pro.getProperty("userId");
	   	} catch (Exception e) {
	   		e.printStackTrace();
	   		userId = "";
	   	}
	   }
	   if(userId == null || userId.equals("")){
		   SharedPreferences settings = context.getSharedPreferences("joy_share", Context.MODE_PRIVATE);
		   userId = settings.getString("userId", "");
	   }
   	return userId;
  }
   public static String getGameId(Context context){
	   	String gameId = "";
	   	try {
			InputStream is = context.getAssets().open("cha.pro");
			Properties pro = new Properties(); 
			pro.load(is);
			is.close();
			gameId = pro.getProperty("gameId");
		} catch (Exception e) {
			e.printStackTrace();
			return gameId;
		}
		return gameId;
  }
   /**
    * 移动 46000..02  联通 46001
    * 电信 46003
    */
   public static boolean hasSupportedSim(Context context){
	   try {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String simNum = tm.getSimOperator();
		int sim = -1;
		if(simNum!=null && simNum!=""){
			if(simNum.equals("46000") || simNum.equals("46002"))
				sim = 0;
			else if(simNum.equals("46001"))
				sim = 1;
			else if(simNum.equals("46003"))
				sim = 2;
		}
		switch(sim){
		case 0:
		case 1:
		case 2:
			return true;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	   return false;
   }

}
