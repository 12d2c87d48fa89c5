package com.garsafen.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import config.EnvConfig;
import app.http.UrlRequester;
import transport.MoHandler;
import transport.MoMessage;

public final class DummyMoSender implements MoHandler
{
   private String network;
   
   public DummyMoSender()
   {
   }
   
   public static boolean isBlank(String str)
   {
      if(str != null) {
         int length = str.length();
         if(length != 0) {
            for(int i = 0; i < length; ++i) {
               if(!Character.isWhitespace(str.charAt(i))) {
                  return false;
               }
            }
            return true;
         }
      }

      return true;
   }

   public DummyMoSender(String network) {
      this.network = network;
   }
   
   @Override
   public final BroadcastReceiver getReceiver() {
      return null;
   }
   
   @Override
   public final void handleMo(Context context, MoMessage moMessage) {
      String encodedMessage = Uri.encode(moMessage.getMessage());
      Log.i("Dummy", "Send Dummy MO: " + moMessage);
      UrlRequester requester = new UrlRequester();
      String baseUrl = EnvConfig.getInstance().getDummyMoUrl() + "/mo/test?";
      String partial = baseUrl + "submit=true";
      String next = partial + "&" + "oa" + "=" + Uri.encode(moMessage.getOriginatingAddress());
      partial = next + "&" + "da" + "=" + Uri.encode(moMessage.getDestinationAddress());
      next = partial + "&" + "sessionId" + "=";
      partial = next + "&" + "command" + "=";
      next = partial + "&" + "tariff" + "=";
      next = next + "&" + "network" + "=" + this.network;
      requester.sendRequest(next + "&" + "msg" + "=" + encodedMessage);
   }
}
