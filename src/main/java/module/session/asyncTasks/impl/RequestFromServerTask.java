/*
 * Runs off the main thread to post the session's data to the server and parse the answer as a
 * RequestFromServerObjectRequest, which lists what the server asks of the user. Every outcome goes
 * through endTask, which hands the status to the task's callback and returns it. A transport or
 * parse failure maps to one client ErrorCode, a server error keeps the server's code with no
 * answer attached, and success carries the answer with code 0.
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
import module.session.objects.RequestFromServerObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Asks the server what it requests of the user: the answer's requirements.
 */
public class RequestFromServerTask extends SessionManager.NetworkAsyncTask {

    public RequestFromServerTask(Context context) {
        super(context);
    }

    private String apiURL = RegistrationTask$pushTokenTask.decode("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // Names the worker thread after the task, so its log lines and stack traces show which
        // task ran.
        Thread.currentThread().setName(this.getClass().getSimpleName());
        RequestFromServerObjectRequest request = null;
        // With no request, endTask() reports ERRORGENERIC as a plain NetworkRequestStatus. The
        // callback's method takes RequestFromServerStatus, so endTask's type match finds none, and
        // only the returned status carries the error.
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

        // The request is stored in the inherited field for the rest of the task.
        param = params[0];
        final String url = param.getUrl() + apiURL;

        try {
            // The tries are nested because the inner catches call endTask, which can itself throw
            // the reflection exceptions that the outer catches handle.
            try {
                request = (RequestFromServerObjectRequest) SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), RequestFromServerObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
            } catch (JsonIOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
            } catch (ClassNotFoundException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
            } catch (ConnectTimeoutException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
            } catch (UnknownHostException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
            } catch (IOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.RequestFromServerStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // connectRESTAPIGson throws rather than returning null, so request is set here. The
        // server's error number and message become the code.
        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(request.error, request.errorMessage);

        if (code.errorCode != 0) {
            try {
                // On a server error the requestFromServer flag is kept, but the answer object is
                // left out.
                return endTask(new SessionInterface.RequestFromServerStatus(this, request.requestFromServer, code, null));
            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }

        try {
            return endTask(new SessionInterface.RequestFromServerStatus(this, request.requestFromServer, code, request));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // This is reached only when endTask's reflective call fails; the failure is logged and no
        // status is returned.
        return null;
    }

}
