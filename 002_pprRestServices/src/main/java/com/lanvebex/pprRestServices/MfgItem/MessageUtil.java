/*
 * Looks up messages by id in the MGA_MFN_WebApplicationException resource, using either the
 * context's locale or a given locale; one overload passes substitution parameters through
 * NLSMessageUtil.getMessage with null in its other optional slots.
 */
package com.lanvebex.pprRestServices.MfgItem;

import com.lanvebex.pprRestServices.utils.NLSMessageUtil;

import java.util.Locale;

import matrix.db.Context;

public class MessageUtil {

  public static String getNLSMessage(Context context, String messageID) {
    return NLSMessageUtil.getProperty(context, "MGA_MFN_WebApplicationException",
                     context.getLocale(), messageID);
  }

  public static String getNLSMessage(Context context, String messageID, String[] params) {
    return NLSMessageUtil.getMessage(context, null, messageID, params, null,
                     context.getLocale(), "MGA_MFN_WebApplicationException");
  }

  public static String getNLSMessage(Context context, Locale locale, String messageID){
    return NLSMessageUtil.getProperty(context, "MGA_MFN_WebApplicationException", locale, messageID);
  }
}
