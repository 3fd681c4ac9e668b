/*
 * Base AsyncTask for session network requests: it holds the request parameter a subclass works on
 * and offers a blocking way to fetch the task's result.
 */
package module.session.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import me.actv8.core.util.CLog;

import module.session.SessionAsyncTaskInterface;
import module.session.SessionInterface;

public interface SessionTaskInterface {
    abstract class AbstractNetworkAsyncTask extends AsyncTask<SessionInterface.NetworkRequestParam, Integer, SessionInterface.NetworkRequestStatus>
            implements SessionAsyncTaskInterface {
        /**
         * Starts null; the subclasses shown assign it in doInBackground, so getParam returns null
         * before the task runs unless setParam was called.
         */
        protected SessionInterface.NetworkRequestParam param = null;

        @Override
        public SessionInterface.NetworkRequestParam getParam() {
            return this.param;
        }

        public void setParam(SessionInterface.NetworkRequestParam param) {
            this.param = param;
        }

        @Override
        public Object getSync() throws ExecutionException, InterruptedException {
            try {
                return this.get();
            } catch (InterruptedException ie) {
                CLog.e("SessionTaskInterface getSync Trace (a):", Log.getStackTraceString(ie));
                throw ie;
            } catch (ExecutionException ee) {
                CLog.e("SessionTaskInterface getSync Trace (b):", Log.getStackTraceString(ee));
                throw ee;
            }
        }
    }
}
