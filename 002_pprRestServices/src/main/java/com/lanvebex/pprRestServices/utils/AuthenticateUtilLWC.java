/*
 * Handles the per-request database and security steps around a WebServiceContext. It opens a
 * transaction and binds it to the work-under change, commits or aborts that transaction, and shuts
 * the Matrix context down. commitContext can also capture the transaction report before
 * committing, then re-query each created or deleted object and connection to log whether the
 * change really reached the database. The other methods check the user's licenses and handle the
 * CSRF token: they read it into the context from the session, check the request's token against
 * the session, and return it through response headers.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase.LicenseName;
import com.matrixone.apps.domain.util.ENOCsrfGuard;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger.Level;

public class AuthenticateUtilLWC
{
  /**
   * Line separator that bounds each entry of the transaction report while commitContext scans it.
   */
  private final static char newLineChar = '\n';
  /**
   * Quote character that ends each id and type value in the transaction report.
   */
  private final static char doubleQuoteChar = '"';

  /**
   * Set the Change on Transaction with the object given in context
   *
   * @param context
   * @throws Exception 
   */
  private static void setChangeOnTransaction(WebServiceContext context) throws Exception
  {

    // A change is attached only when CommonUtils yields a work-under id; with an empty Optional
    // the transaction runs without one.
    Optional<String> optionalCAPID = CommonUtils.getWorkUnderCAPID(context);

    if(optionalCAPID.isPresent()){

      String CAPID = optionalCAPID.get();
      context.getCAServices().setChangeOnTransaction(context.getContext(), CAPID);
    }
  }

  /**
   * Start a transaction if it's not already set
   *
   * @param context
   * @throws Exception 
   */
  public static void startTransactionIfInactive(WebServiceContext context, boolean flag) throws Exception
  {
    Context matrixContext = context.getContext();

    // Starting only when no transaction is open lets nested callers share the outer transaction,
    // and the change is bound once, right after the transaction begins.
    if (!matrixContext.isTransactionActive())
    {
      matrixContext.start(flag);
      setChangeOnTransaction(context);
    }
  }

  /**
   * Commit a transaction
   * 
   * @param context
   * @throws Exception
   *           if the commit fails
   */
  public static void commitContext(WebServiceContext context) throws Exception
  {
    Context matrixContext;
    LogContext logContext;

    // Starts as true so a missing Matrix context is only logged and never reported as a commit
    // failure.
    boolean isCommited = true;
    String params[] = null;

    logContext = context.getLogContext();
    matrixContext = context.getContext();

    if (null != matrixContext)
    {
      MQLCommand mqlCmd = null;
      String result = null;

      // The report is taken before committing, while the transaction is still open, and only in
      // debug mode or when the ADL_ODT_UUID environment variable is set. Otherwise mqlCmd and
      // result stay null, which turns off the post-commit checks below.
      if (logContext.isDebug() || System.getenv("ADL_ODT_UUID") != null)
      {
        mqlCmd = new MQLCommand();

        // The scans below rely on each business object or relationship entry of the report sitting
        // on one line, with its id first, then its type, then its modreasons.
        boolean boRet = mqlCmd.executeCommand(matrixContext, "print transaction $1 select $2 $3 $4", new String[] { "report", "businessobject", "relationship", "json" });
        if (boRet)
        {
          result = mqlCmd.getResult();
          logContext.println("Transaction report: " + result, Level.DEBUG);
        }
        else
        {
          logContext.println("print transaction failed!", Level.DEBUG);
        }
      }

      logContext.println("BEFORE - Commit Context");

      // A false return marks a failed commit: the transaction type is saved in params and logged.
      // The CommitError is raised only at the very end, after the report checks.
      isCommited = matrixContext.commitWithCheck();

      if (!isCommited)
      {
        Context.TransactionType type = matrixContext.getTransactionInfo();
        params = new String[] { type.toString() };
        logContext.println("Commit FAILED with transaction type: " + params[0]);
      }
      logContext.println("AFTER  - Commit Context");

      if (result != null)
      {
        if (logContext.isDebug() || System.getenv("ADL_ODT_UUID") != null)
        {
          int base, crlf, typeb, typee, uuidb, uuide;
          String uuid, type, flag;

          base = 0;

          // Walks the report entry by entry: each pass finds the next businessobject entry at or
          // after base, and base then moves to the end of that line. The loop stops at the first
          // entry whose type is not on its own line.
          while (true)
          {
            uuidb = result.indexOf("\"businessobject\" : \"", base);
            if (uuidb < 0)
            {
              break;
            }
            // Skips the 20 characters of the prefix "businessobject" : " so uuidb points at the
            // id. For example, a line "businessobject" : "A1", "type" : "Part", "modreasons" :
            // ["create"] gives uuid A1 and type Part.
            uuidb += 20;

            // crlf bounds the type search so the type found belongs to the same entry as the id.
            crlf = result.indexOf(newLineChar, uuidb);

            typeb = result.indexOf("\"type\" : \"", uuidb);
            if (typeb < 0 || typeb > crlf)
            {
              break;
            }
            // 10 is the length of "type" : ", so typeb lands on the first character of the type
            // name.
            typeb += 10;

            uuide = result.indexOf(doubleQuoteChar, uuidb);
            typee = result.indexOf(doubleQuoteChar, typeb);
            // The 27 characters starting at the quote that closes the type must read exactly ",
            // "modreasons" : ["create" or the same text with delete. Entries whose first reason is
            // anything else are skipped.
            flag = result.substring(typee, typee + 27);

            if (flag.equals("\", \"modreasons\" : [\"create\"") || flag.equals("\", \"modreasons\" : [\"delete\""))
            {
              uuid = result.substring(uuidb, uuide);
              type = result.substring(typeb, typee);

              // After the commit, the object is queried by type and id. A non-empty result means
              // it exists, which confirms a create and contradicts a delete.
              boolean boRet = mqlCmd.executeCommand(matrixContext, "temp query bus $1 $2 $3 where $4", new String[] { type, "*", "*", "id match '" + uuid + "'" });
              if (boRet)
              {
                String value = mqlCmd.getResult();
                if (flag.equals("\", \"modreasons\" : [\"create\""))
                {
                  if (!value.isEmpty())
                  {
                    logContext.println("Business Object " + uuid + " was persisted successfully.", Level.DEBUG);
                  }
                  else
                  {
                    logContext.println("Business Object " + uuid + " was NOT persisted!", Level.DEBUG);
                  }
                }
                else
                {
                  if (!value.isEmpty())
                  {
                    logContext.println("Business Object " + uuid + " was NOT deleted!", Level.DEBUG);
                  }
                  else
                  {
                    logContext.println("Business Object " + uuid + " was deleted successfully.", Level.DEBUG);
                  }
                }
              }
              else
              {
                logContext.println("temp query bus failed!", Level.DEBUG);
              }
            }

            // The next search starts at this entry's line end, so each line is examined once.
            base = crlf;
          }

          base = 0;

          while (true)
          {
            uuidb = result.indexOf("\"relationship\" : \"", base);
            if (uuidb < 0)
            {
              break;
            }
            // 18 is the length of "relationship" : ". The rest mirrors the business object scan,
            // but it uses query connection for the lookup.
            uuidb += 18;

            crlf = result.indexOf(newLineChar, uuidb);

            typeb = result.indexOf("\"type\" : \"", uuidb);
            if (typeb < 0 || typeb > crlf)
            {
              break;
            }
            typeb += 10;

            uuide = result.indexOf(doubleQuoteChar, uuidb);
            typee = result.indexOf(doubleQuoteChar, typeb);
            flag = result.substring(typee, typee + 27);

            if (flag.equals("\", \"modreasons\" : [\"create\"") || flag.equals("\", \"modreasons\" : [\"delete\""))
            {
              uuid = result.substring(uuidb, uuide);
              type = result.substring(typeb, typee);

              boolean boRet = mqlCmd.executeCommand(matrixContext, "query connection type $1 where $2", new String[] { type, "id match '" + uuid + "'" });
              if (boRet)
              {
                String value = mqlCmd.getResult();
                if (flag.equals("\", \"modreasons\" : [\"create\""))
                {
                  if (!value.isEmpty())
                  {
                    logContext.println("Relationship " + uuid + " was persisted successfully.", Level.DEBUG);
                  }
                  else
                  {
                    logContext.println("Relationship " + uuid + " was NOT persisted!", Level.DEBUG);
                  }
                }
                else
                {
                  if (!value.isEmpty())
                  {
                    logContext.println("Relationship " + uuid + " was NOT deleted!", Level.DEBUG);
                  }
                  else
                  {
                    logContext.println("Relationship " + uuid + " was deleted successfully.", Level.DEBUG);
                  }
                }
              }
              else
              {
                logContext.println("query connection failed!", Level.DEBUG);
              }
            }

            base = crlf;
          }
        }
      }
    }
    else
    {
      logContext.println("NO Context to commit");
    }

    if (!isCommited)
    {
      // params is set whenever the commit failed, so the CommitError always carries the
      // transaction type.
      ExceptionUtil.ThrowWebApplicationException(context, "CommitError", params);
    }
  }

  /**
   * Does nothing for a null WebServiceContext. The boolean from terminateM1Ctx only chooses which
   * message is logged, and a missing LogContext just silences the logging.
   */
  public static void closeSession(WebServiceContext context)
  {
    if(null != context)
    {
      Context ctx;
      LogContext logContext;

      logContext = context.getLogContext();
      ctx = context.getContext();

      if (null != ctx)
      {
        boolean resetCtx = context.terminateM1Ctx();

        if (null != logContext)
        {
          if (resetCtx)
          {
            logContext.println("Context shutdown");
          }
          else
          {
            logContext.println("Matrix Exception in AuthenticateUtilLWC.closeSession / ctx.shutdown");
          }
        }
      }
      else
      {
        if (null != logContext)
        {
          logContext.println("Context NOT found, so not shut !!!");
        }
      }

    }
  }

  /**
   * Check if the user has the proper licences
   *
   * @param iLicensesToCheckSet
   *          list of the licenses to check
   * @throws WebApplicationException
   */
  public static void checkLicenses(WebServiceContext context, EnumSet<LicenseName> iLicensesToCheckSet) throws WebApplicationException
  {
    Context context_p;
    LogContext logContext;

    context_p = context.getContext();
    logContext = context.getLogContext();
    // Stays false unless at least one requested license validates, so one granted license out of
    // several is enough to pass.
    boolean licsOK = false;

    logContext.println("Checking PPW license");

    // The user name appears in clear only when security information display is enabled. Otherwise
    // its hash is used, both in the log and in the error arguments.
    String userAttr = "";
    if (logContext.isSecurityInformationDisplayed())
    {
      userAttr = context_p.getUser();
    }
    else
    {
      userAttr = logContext.getStringHash(context_p.getUser());
    }

    // An empty set skips validation entirely and never throws.
    if (iLicensesToCheckSet.isEmpty())
    {
      logContext.println("No PPW license to be checked");
      // no license to be checked -> Nothing to do!
    }
    else
    {
      StringBuilder message = new StringBuilder(128);
      StringBuilder licsMessage = new StringBuilder(64);
      Context ctx;

      ctx = null;
      List<String> iLicArray = new ArrayList<>(7);

      for (LicenseName iLicRequested : iLicensesToCheckSet)
      {
        iLicArray.add(iLicRequested.toString());
      }
      String[] licensesToCheck = iLicArray.toArray(new String[0]);

      try
      {
        logContext.println("BEFORE - License checking");

        // ensure that the PPW licence are available
        String[] statuses = LicenseUtil.validateProducts(context_p, licensesToCheck);

        logContext.println("AFTER  - License checking");

        licsMessage.append('[');
        // validateProducts yields one status string per license, and each is echoed into
        // licsMessage. For example, statuses true and false give [true, false] once the trailing
        // separator is removed.
        for (String licStatus : statuses)
        {
          licsMessage.append(licStatus);
          licsMessage.append(", ");

          if ("true".equals(licStatus))
          {
            licsOK = true;
          }
        }
        // Removes the comma and space left after the last status.
        licsMessage.delete(licsMessage.length() - 2, licsMessage.length());
        licsMessage.append(']');
      }
      catch (MatrixException e)
      {
        ExceptionUtil.printException(e, logContext, "License Exception");
        // If the exception came before anything was appended, the detail reads License Exception.
        // licsOK stays false, so the request is rejected below.
        if (0 == licsMessage.length())
        {
          licsMessage.append("License Exception");
        }
      }

      if (licsOK)
      {
        message.append("PPW license(s) check succeeded ").append(iLicensesToCheckSet.toString()).append(" with detailed status ").append(licsMessage.toString()).append(" for user: ").append(userAttr);
        logContext.println(message.toString());
      }
      else
      {
        message.append("No license assigned ").append(iLicensesToCheckSet.toString()).append(" with detailed status ").append(licsMessage.toString()).append(" for user: ").append(userAttr);
        logContext.println(message.toString());
        String[] iArgs = new String[2];
        iArgs[0] = iLicensesToCheckSet.toString();
        StringBuilder userName = new StringBuilder(128);
        if (logContext.isSecurityInformationDisplayed())
        {
          userName.append(userAttr);
        }
        else
        {
          // The hashed form is wrapped in parentheses, while a clear user name is passed as is.
          userName.append('(').append(userAttr).append(')');
        }
        iArgs[1] = userName.toString();
        // licenceError gets two arguments: the requested license set and the user label.
        ExceptionUtil.ThrowWebApplicationException(context, "licenceError", iArgs);
      }
    }
  }

  /**
   * Header that lists the response headers browser scripts may read on cross-origin responses. The
   * CSRF token header name is added to it.
   */
  private final static String ACCESSCONTROLEXPOSEHEADERS = "Access-Control-Expose-Headers";
  
  /**
   * Add a CSRFToken to a response if one has been given at authentication
   *
   * @param context
   *          the infos of the authentication
   * @param response
   *          the builder of the response we want to add the token
   *
   * @return Response the response with the token
   */
  public static Response addCSRFTokenHeaderAndBuild(WebServiceContext context, Response.ResponseBuilder response)
  {
    // Stays null when no builder is given.
    Response responseReturned =  null;
    
    String attrName = context.getCSRFTokenName();
    
    if (null != response)
    {
      // With no token name from authentication, the response is built with no extra headers. With
      // a name, the token header is both exposed and set to the stored value.
      if (null != attrName)
      {
        responseReturned =
          response
          .header(ACCESSCONTROLEXPOSEHEADERS, attrName)
          .header(attrName, context.getCSRFTokenValue())
          .build();
      }
      else
      {
        responseReturned = response.build();
      }
    }
    
    return responseReturned;
  }

  /**
   * Get from the session auth Map the CRSF Token.ENOCsrfGuard.getCSRFTokenMap
   * To keep the CSRF mechanism working, simply give it to tell if the application
   * must either use PageToken mechoanism or CSRFToken mechanism.
   *
   * @return void
   */
  public static void storeCSRFTokenMap(WebServiceContext context) throws WebApplicationException
  {
    Map authMap = null;
    String eno_csrf_name;

    LogContext loc = context.getLogContext();
    loc.println("Computing CSRF Access - Start");
    Context ctx = context.getContext();
    HttpServletRequest request = context.getHttpRequest();
    // With no request or no session, nothing is stored and no error is raised.
    HttpSession session = (request != null) ? request.getSession() : null;

    loc.println("Session ID : " + ((session != null) ? session.getId() : "Invalid Session"));

    if (session != null)
    {
      // Retrieving CSRF Token details
      try
      {
        authMap = ENOCsrfGuard.getCSRFTokenMap(ctx, session);
        if (authMap != null)
        {
          // The map holds the token's name under csrfTokenName and its value under that name, so
          // the value is looked up with the name just read.
          eno_csrf_name = (String) authMap.get("csrfTokenName");
          context.setCSRFTokenNameAndValue(loc, eno_csrf_name, (String) authMap.get(eno_csrf_name));
        }
      }
      catch (Exception re)
      {
        ExceptionUtil.printException(re, loc, "===> Exception Stack Traces, in storeCSRFTokenMap:");
        // Any failure while reading the map becomes a 401 response.
        ExceptionUtil.ThrowWebApplicationException(context, Response.Status.UNAUTHORIZED.getStatusCode(), "Can't get CSRF Token");
      }
    }

    loc.println("Computing CSRF Access - End");
  }

  /**
   * Retrieve from the REST request and compare it with what's stored in session.
   * To keep the CSRF mechanism working, simply give it to tell if the application
   * must either use PageToken mechoanism or CSRFToken mechanism.
   *
   * @return void
   */
  public static void checkCSRFToken(WebServiceContext context) throws WebApplicationException
  {
    Context ctx = context.getContext();
    HttpServletRequest request = context.getHttpRequest();
    LogContext loc = context.getLogContext();
    HttpSession session = (request != null) ? request.getSession() : null;

    String eno_csrf_name = "eno_csrf_token";

    // The client token comes from the eno_csrf_token request parameter, or from the header of the
    // same name when the parameter is missing or empty. An absent token becomes an empty string.
    String eno_csrf_token_map = getParamOrHeader(context, request, eno_csrf_name);

    // The name is upper-cased only after the request is read. The request uses the lower-case key,
    // while the session attribute and the validation use ENO_CSRF_TOKEN.
    eno_csrf_name = eno_csrf_name.toUpperCase();

    loc.println("Checking CSRF Access");
    loc.println("Session ID      : " + ((session != null) ? session.getId() : "Invalid Session !!!"));
    loc.println("Is Page Token   : " + (ENOCsrfGuard.isPageTokenEnabled(ctx) ? "TRUE" : "FALSE"));
    loc.println("Is CSRF Enable  : " + (ENOCsrfGuard.isCSRFEnabled(ctx) ? "TRUE" : "FALSE"));
    loc.println("CSRF Token Name : " + eno_csrf_name);

    // Token values are logged only in debug mode, and they are hashed unless security information
    // display is enabled.
    if (loc.isDebug())
    {
      String eno_csrf_token_map_disp = loc.getStringHash(eno_csrf_token_map);
      String eno_csrf_token_session_disp = (session != null) ? loc.getStringHash((String) session.getAttribute(eno_csrf_name)) : "Invalid Session !!!";

      if (loc.isSecurityInformationDisplayed())
      {
        eno_csrf_token_map_disp = eno_csrf_token_map;
        eno_csrf_token_session_disp = (session != null) ? (String) session.getAttribute(eno_csrf_name) : "Invalid Session !!!";
      }

      loc.println("CSRF Token Val  : " + eno_csrf_token_map_disp);
      loc.println("Session Token   : " + eno_csrf_token_session_disp);
    }

    // Validation runs only when a session exists. Without one, the method logs authorized and
    // returns.
    if (session != null)
    {
      try
      {
        // Request validation
        ENOCsrfGuard.validateRequest(ctx, session, eno_csrf_name, eno_csrf_token_map);
      }
      catch (Exception e)
      {
        loc.println("CSRF Access NOT Authorized");

        String iErrRequestMsg;

        try
        {
          // The 401 message is localized to the request's locale, with a fixed English text when
          // the resource lookup fails.
          iErrRequestMsg = NLSMessageUtil.getFrameworkStringResourceProperty(ctx, "emxFramework.ValidationError.CSRFError", request.getLocale());
        }
        catch (FrameworkException fe)
        {
          iErrRequestMsg = "Unauthorized Access Error";
        }
        ExceptionUtil.printException(e, loc, "===> Exception Stack Traces, in checkCSRFToken : ");
        ExceptionUtil.ThrowWebApplicationException(context, Response.Status.UNAUTHORIZED.getStatusCode(), iErrRequestMsg);
      }
    }

    loc.println("CSRF Access Authorized");
  }

  /**
   * retrieve the value of a request param or a header by a key
   *
   * @param HttpServletRequest
   *          the request
   * @param String
   *          the key of the value
   *
   * @return String the value
   */
  private static String getParamOrHeader(WebServiceContext context, HttpServletRequest request, String iKey)
  {
    // Never returns null: a null request, a null or empty key, or a value missing from both
    // parameter and header gives an empty string. A non-empty parameter takes precedence over the
    // header.
    String iOutString = "";

    if ((null != request) && (null != iKey) && (!"".equals(iKey)))
    {
      iOutString = request.getParameter(iKey);

      context.getLogContext().println("getParamOrHeader for iKey: " + iKey);

      if ((null == iOutString) || ("".equals(iOutString)))
      {
        iOutString = request.getHeader(iKey);

        if (null == iOutString)
        {
          iOutString = "";
        }
      }
    }

    return iOutString;
  }


  /**
   * Abort the Context transaction
   * 
   * @param context
   * 
   */
  public static void abortContext(WebServiceContext context)
  {
    // Any failure while aborting, including a missing Matrix context, is logged and swallowed, so
    // this method never throws to its caller.
    try
    {
      Context matrixContext = context.getContext();

      matrixContext.abort();
    }
    catch (Exception exception)
    {
      LogContext loc = context.getLogContext();
      ExceptionUtil.printException(exception, loc, "AuthenticateUtilLWC.abortContext: ");
    }

  }

  private static final String WITHDETAILEDSTATUS = " with detailed status ";
  private static final String FORUSER = " for user: ";
  private static final String LICERROR = "License Exception";
}
