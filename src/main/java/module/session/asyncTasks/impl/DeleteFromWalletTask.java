/*
 * Sends a wallet-deletion request on a background thread and reports the result as a
 * DeleteFromWalletStatus through endTask. The request URL is the first parameter's base URL plus
 * the apiURL suffix, and the parameter's data is posted through SessionManager.connectRESTAPIGson,
 * with the reply parsed into a WalletDeleteObjectRequest. Exceptions during the request map to
 * fixed ErrorCodes with the server flag false. A parsed reply supplies its own error code and
 * requestFromServer flag. Reflection exceptions from endTask are logged and yield null.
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
import module.session.objects.WalletDeleteObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class DeleteFromWalletTask extends SessionManager.NetworkAsyncTask {
    public DeleteFromWalletTask(Context context) {
        super(context);
    }

    /**
     * Suffix naming the deletion endpoint, joined to each parameter's base URL; resolved once per
     * instance.
     */
    private String apiURL = RegistrationTask$pushTokenTask.decode("");

    @Override
    protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
        // The thread is renamed to this class's simple name so its work is identifiable in logs.
        Thread.currentThread().setName(this.getClass().getSimpleName());
        WalletDeleteObjectRequest deleteReq = null;
        // With no parameters the task finishes through the parameterless endTask and sends
        // nothing.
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

        // Only params[0] is used, stored in the inherited param field that the base class shares.
        param = params[0];

        final String url = param.getUrl() + apiURL;

        // The outer try also catches reflection exceptions from the endTask calls in the inner
        // handlers, not just from the request.
        try {
            try {
                deleteReq = (WalletDeleteObjectRequest) SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), WalletDeleteObjectRequest.class.getName());
            } catch (JsonSyntaxException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
            } catch (JsonIOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
            } catch (ClassNotFoundException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
            } catch (ConnectTimeoutException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
            } catch (UnknownHostException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
            } catch (IOException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        // The reply's error number and message form the ErrorCode; zero means the deletion was
        // accepted.
        SessionInterface.ErrorCode code = new SessionInterface.ErrorCode(deleteReq.error, deleteReq.errorMessage);

        // A non-zero code returns the server's verdict with its requestFromServer flag instead of
        // the false used for local failures.
        if (code.errorCode != 0) {
            try {
                return endTask(new SessionInterface.DeleteFromWalletStatus(this, deleteReq.requestFromServer, code));
            } catch (InvocationTargetException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            } catch (IllegalAccessException e) {
                CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
                return null;
            }
        }

        try {
            // The success status has the same shape as the error status, so callers must read the
            // ErrorCode to tell the two apart.
            return endTask(new SessionInterface.DeleteFromWalletStatus(this, deleteReq.requestFromServer, code));
        } catch (InvocationTargetException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
        }
        // Only reached when endTask failed reflectively after logging.
        return null;
    }

}
