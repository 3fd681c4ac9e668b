/*
 * Sends a request and reports its outcome as a PushTokenStatus through endTask. doInBackground
 * stores the first NetworkRequestParam in param and appends this task's path suffix to its base
 * URL. SessionManager.connectRESTAPIGson then posts the param's data and maps the reply onto the
 * base RestObjectRequest type. JSON, class-lookup and network exceptions each become a failed
 * status with a fixed ErrorCode, while a parsed reply carries the server's flag and its error code
 * and message. The flow matches the profile-update task apart from the reply type and the status
 * arguments.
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

public class pushTokenTask extends SessionManager.NetworkAsyncTask {
    public pushTokenTask(Context inContext) {
        super(inContext);
    }
    /**
     * Path suffix decoded once per instance and appended to every request's base URL.
     */
    private String apiURL = RegistrationTask$pushTokenTask.decodeString("");
    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        // An empty call ends the task through the no-argument endTask, and a throw from it yields
        // null.
        if ( params.length == 0 ) {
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

        // Only the first param is used; extra params are ignored.
        param = params[0];
        String url = param.getUrl() + apiURL;

        RestObjectRequest result = null;

        try {
            // UnknownHostException and ConnectTimeoutException are IOException subtypes, so their
            // clauses must stay ahead of the IOException clause to keep their own error codes.
            try {
                result = SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(),
                        RestObjectRequest.class.getName());
            } catch (JsonSyntaxException jse) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(jse));
                return endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
            } catch (JsonIOException jie) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(jie));
                return endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
            } catch (ClassNotFoundException cnfe) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(cnfe));
                return endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
            } catch (ConnectTimeoutException ce) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ce));
                return endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
            } catch (UnknownHostException ue) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ue));
                return endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
            } catch (IOException ioe) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ioe));
                return  endTask(new SessionInterface.PushTokenStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
            }
        } catch (InvocationTargetException e) {
            // These outer clauses catch exceptions thrown by endTask in the failure branches above
            // and return null.
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // Carries the server's numeric code and message into the status unchanged.
        SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(result.error,result.errorMessage);

        // A nonzero code is reported here, and a zero code falls through to the next block, which
        // builds a status from the same fields.
        if ( error.errorCode != 0 ) {
            try {
                return endTask(new SessionInterface.PushTokenStatus(this, result.requestFromServer, error));

            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }

        try {
            return endTask(new SessionInterface.PushTokenStatus(this, result.requestFromServer, error));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only when endTask throws.
        return null;

    }
}
