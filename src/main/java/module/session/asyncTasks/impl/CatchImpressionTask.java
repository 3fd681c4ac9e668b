/*
 * Posts an impression report on a background thread and turns the outcome into a
 * CatchImpressionStatus handed to endTask. The URL is the parameter's base URL plus the apiURL
 * suffix, and the parameter's name-value data is sent through SessionManager.connectRESTAPIGson.
 * Each parsing or transport exception maps to a fixed ErrorCode with the server flag set to false.
 * A parsed response instead supplies its own error number, message and requestFromServer flag.
 * Reflection exceptions raised by endTask end the task with a null result.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.RestObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class CatchImpressionTask extends SessionManager.NetworkAsyncTask {

    public CatchImpressionTask(Context context) {
        super(context);
    }

    /**
     * Path suffix appended to every request's base URL, resolved once when the instance is
     * created.
     */
    private String apiURL = RegistrationTask$pushTokenTask.decode("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // Naming the worker thread after the class lets its log output and thread dumps be traced
        // to this task.
        Thread.currentThread().setName(this.getClass().getSimpleName());
        RestObjectRequest catchReq = null;
        // With no parameters there is nothing to send, so the task ends through the parameterless
        // endTask and no status object is built.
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

        // Only the first parameter is used; it is kept in the inherited param field, so later code
        // in the base class can reach it.
        param = params[0];
        final String url = param.getUrl() + apiURL;

        try {
            // The inner try maps each request failure to an ErrorCode, and the outer try catches
            // reflection exceptions from connectRESTAPIGson or from the endTask calls inside the
            // inner handlers.
            try {
                catchReq = SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), RestObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
            } catch (JsonIOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
            } catch (ClassNotFoundException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
            } catch (ConnectTimeoutException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
            } catch (UnknownHostException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
            } catch (IOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.CatchImpressionStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // The response's numeric error and message are wrapped in one ErrorCode, where zero means
        // the server accepted the request.
        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(catchReq.error, catchReq.errorMessage);

        // A rejected request still passes the response's requestFromServer value rather than the
        // false used for local failures.
        if (code.errorCode != 0) {
            try {
                return endTask(new SessionInterface.CatchImpressionStatus(this, catchReq.requestFromServer, code));
            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }

        try {
            return endTask(new SessionInterface.CatchImpressionStatus(this, catchReq.requestFromServer, code));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only after endTask threw a reflection exception, which has already been logged.
        return null;
    }

}
