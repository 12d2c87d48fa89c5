package com.garsafen.mobile.android;

import java.util.Locale;
import java.util.Map;

import config.MessageBundle;
import app.api.ResultCode;
import app.signing.MessageText;

public final class ErrorCodes {

   private static final ResultCode userTerminatedBeforeOptIn;
   private static final ResultCode userTerminatedAfterOptIn;
   private static final ResultCode networkError;
   private static final ResultCode simCardError;
   private static final ResultCode internalError;
   private static final ResultCode invalidSignature;
   private static final ResultCode smsSendError;
   
   static {
      userTerminatedBeforeOptIn = new ResultCode();
      userTerminatedBeforeOptIn.setCode(302);
      userTerminatedBeforeOptIn.setDescription("user terminated before opt in");
      userTerminatedAfterOptIn = new ResultCode();
      userTerminatedAfterOptIn.setCode(301);
      userTerminatedAfterOptIn.setDescription("user terminated after opt in");
      networkError = new ResultCode();
      networkError.setCode(303);
      networkError.setDescription("User received a network error at some point during the transaction");
      simCardError = new ResultCode();
      simCardError.setCode(304);
      simCardError.setDescription("There was a problem reading the SIM card on the device.");
      invalidSignature = new ResultCode();
      invalidSignature.setCode(28);
      invalidSignature.setDescription("invalid signature");
      internalError = new ResultCode();
      internalError.setCode(35);
      internalError.setDescription("internal error");
      smsSendError = new ResultCode();
      smsSendError.setCode(305);
      smsSendError.setDescription("There was a problem sending an SMS message");
   }
   
   public static ResultCode networkErrorResult(MessageBundle messageBundle) {
      Map<String, MessageText> localizedMessages = messageBundle != null?messageBundle.getNetworkErrorMessages():(new MessageBundle(Locale.getDefault())).getNetworkErrorMessages();
      networkError.setLocalizedMessages(localizedMessages);
      return networkError;
   }
   
   public static ResultCode simCardErrorResult(MessageBundle messageBundle) {
      Map<String, MessageText> localizedMessages = messageBundle != null?messageBundle.getSimErrorMessages():(new MessageBundle(Locale.getDefault())).getSimErrorMessages();
      simCardError.setLocalizedMessages(localizedMessages);
      return simCardError;
   }
   
   public static ResultCode internalErrorResult(MessageBundle messageBundle) {
      Map<String, MessageText> localizedMessages = messageBundle != null?messageBundle.getInternalErrorMessages():(new MessageBundle(Locale.getDefault())).getInternalErrorMessages();
      internalError.setLocalizedMessages(localizedMessages);
      return internalError;
   }
   
   public static ResultCode invalidSignatureResult(MessageBundle messageBundle) {
      // Always uses the default-locale bundle, regardless of the argument.
      Map<String, MessageText> localizedMessages = (new MessageBundle(Locale.getDefault())).getInternalErrorMessages();
      invalidSignature.setLocalizedMessages(localizedMessages);
      return invalidSignature;
   }
   
   public static ResultCode smsSendErrorResult(MessageBundle messageBundle) {
      Map<String, MessageText> localizedMessages = messageBundle != null?messageBundle.getSmsErrorMessages():(new MessageBundle(Locale.getDefault())).getSmsErrorMessages();
      smsSendError.setLocalizedMessages(localizedMessages);
      return smsSendError;
   }
}
