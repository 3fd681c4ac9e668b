/*
 * Runs a profile-update request on a background thread and turns its outcome into a
 * UserUpdateProfileStatus that it hands to endTask. doInBackground takes the first
 * NetworkRequestParam and stores it in param. It appends this task's path suffix to the param's
 * base URL and posts the param's data through SessionManager.connectRESTAPIGson, which maps the
 * reply onto UpdateProfileObjectRequest. Each JSON, class-lookup or network exception becomes a
 * failed status with a fixed ErrorCode. A parsed reply supplies the server's flag, error code and
 * message, and the account-disabled flag.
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
import module.session.objects.UpdateProfileObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class UserUpdateProfileTask extends SessionManager.NetworkAsyncTask{

    /**
     * Path suffix decoded once per instance and appended to every request's base URL.
     */
    private String apiURL = RegistrationTask$pushTokenTask.decodeString("");

    public UserUpdateProfileTask(Context inContext) {
        super(inContext);
    }

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        // With no params there is nothing to send, so the task ends through the no-argument
        // endTask, and if that call throws, the result is null.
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

        // Only the first param is used; any further ones are ignored.
        param = params[0];
        String url = param.getUrl() + apiURL;

        UpdateProfileObjectRequest result = null;

        try
        {
            // Catch order matters: UnknownHostException and ConnectTimeoutException are both
            // IOException subtypes, so they must come before the general IOException clause to get
            // their own error codes. Failures pass false for both the server flag and the
            // account-disabled flag.
            try {
                result = (UpdateProfileObjectRequest) SessionManager.connectRESTAPIGson(mContext,url,
                        param.getDatas(), UpdateProfileObjectRequest.class.getName());
            } catch (JsonSyntaxException jse) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(jse));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERROR_MALFORMJSON,
                        false));
            } catch (JsonIOException jie) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(jie));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERRORJSONSTREAM,
                        false));
            } catch (ClassNotFoundException cnfe) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(cnfe));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,
                        false));
            } catch (ConnectTimeoutException ce) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ce));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,
                        false));
            } catch (UnknownHostException ue) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ue));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERROR_NO_INTERNET,
                        false));
            } catch (IOException ioe) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(ioe));
                return endTask(new SessionInterface.UserUpdateProfileStatus(this, false,
                        SessionInterface.ErrorCode.ERRORACCESSSERVER,
                        false));
            }
        } catch (InvocationTargetException e) {
            // These outer clauses cover the endTask calls in the failure branches above, and a
            // failure there yields null rather than a status.
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // Wraps the server's numeric error and message in an ErrorCode, while requestFromServer
        // and accountDisabled pass straight into the status.
        SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(result.error,result.errorMessage);
        try {
            return endTask(new SessionInterface.UserUpdateProfileStatus(this, result.requestFromServer,
                    error, result.accountDisabled));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // Reached only when endTask throws, so the caller gets no status.
        return null;
    }
}
