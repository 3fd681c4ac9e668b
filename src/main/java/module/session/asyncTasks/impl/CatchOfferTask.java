/*
 * Asks the server for the offers caught by a trigger and returns them in a CatchItemStatus through
 * endTask. It first scans the request data for a named trigger entry, and its value is copied into
 * every status this task builds, including the error ones. A parsed response without a server
 * error updates the shared A8DataDic.index, and its offers are adapted to DigitalOfferXT. The
 * status then carries the offers, the daily reset time, the remaining daily catches and the
 * scratcher-share flag. Local failures fill those slots with null, 0L, 0 and false.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetPromotionObjectRequest;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class CatchOfferTask extends SessionManager.NetworkAsyncTask {
    public CatchOfferTask(Context context) {
        super(context);
    }

    /**
     * Path suffix appended to each request's base URL, resolved once per instance.
     */
    private String apiURL = RegistrationTask$pushTokenTask.decode("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // The thread takes the class name so that its log lines can be told apart from those of
        // other network tasks.
        Thread.currentThread().setName(this.getClass().getSimpleName());
        GetPromotionObjectRequest catchReq = null;
        // An empty parameter list ends the task at once through the parameterless endTask, without
        // contacting the server.
        if (params.length == 0) {
            try {
                return endTask();
            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }

        // The value stays an empty string when no data entry has the matching name, and it is
        // still passed into every status.
        String triggerValue = "";
        param = params[0];
        final String url = param.getUrl() + apiURL;
        // The scan stops at the first entry whose name matches, so a later duplicate name is
        // ignored. The data is read here and again for the request.
        for (NameValuePair values : param.getDatas()) {
            if (values.getName().equals(RegistrationTask$pushTokenTask.decode(""))) {
                triggerValue = values.getValue();
                break;
            }
        }
        // The outer catches handle reflection exceptions from the request call and also from the
        // endTask calls made inside the inner handlers.
        try {
            try {
                catchReq = (GetPromotionObjectRequest) SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), GetPromotionObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null, null, 0L, 0, false, triggerValue));
            } catch (JsonIOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null, null, null, 0L, 0, false, triggerValue));
            } catch (ClassNotFoundException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null, null, 0L, 0, false, triggerValue));
            } catch (ConnectTimeoutException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null, null, 0L, 0, false, triggerValue));
            } catch (UnknownHostException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null, null, 0L, 0, false, triggerValue));
            } catch (IOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchItemStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null, null, 0L, 0, false, triggerValue));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(catchReq.error, catchReq.errorMessage);

        // A server-side error returns before the offers are adapted, so no offer list or daily
        // counters are reported.
        if (code.errorCode != 0) {
            try {
                return endTask(new SessionInterface.CatchItemStatus(this, catchReq.requestFromServer, code, null, null, null, 0L, 0, false, triggerValue));
            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }
        // The result is the number of catches already used today, taken modulo the size of
        // A8DataDic.values. With a limit of 10, 7 left and 2 values, (10 - 7) % 2 = 1. The isEmpty
        // check keeps an empty list from causing a division by zero. Java's % keeps the sign of
        // the left side, so a negative difference gives a zero or negative index.
        A8DataDic.index = A8DataDic.values.isEmpty() ? 0 : (catchReq.touchLimitPerDay - catchReq.getDaily_catch_left()) % A8DataDic.values.size();
        List<DigitalOffer> offers = null;
        try {
            // Any exception while adapting the response is reported as ERRORGENERIC. It keeps the
            // server's requestFromServer flag because the request itself succeeded.
            offers = catchReq.adapt(DigitalOfferXT.class);
        } catch (Exception e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
            try {
                return endTask(new SessionInterface.CatchItemStatus(this, catchReq.requestFromServer, SessionInterface.ErrorCode.ERRORGENERIC, null, null, null, 0L, 0, false, triggerValue));
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                return null;
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                return null;
            }
        }
        try {
            // On success the offers go out with the daily reset time, the remaining catches and
            // the scratcher-share flag from the response.
            return endTask(new SessionInterface.CatchItemStatus(this, catchReq.requestFromServer, code, null, null, offers, catchReq.getDaily_reset_time(), catchReq.getDaily_catch_left(), catchReq.isScratcherShareEnabled(), triggerValue));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only when the final endTask threw a reflection exception, which has already been
        // logged.
        return null;
    }

}
