/*
 * Gson response model for session data: a namespace, a trigger TTL, daily limits and counters, and
 * nested message and touch-catch objects. When the Gson instance requires @Expose, only the
 * annotated fields take part.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SessionObjectRequest extends RestObjectRequest {

    @Expose
    public String namespaceId;
    @Expose
    public int triggerTTL;
    public int touchLimitPerDay;
    public int scratcherShareAddAmount;
    public int daily_catch_left;

    @Expose
    public MobiiMessage mobiiMessage;

    public static class MobiiMessage {
        public String message;
        public String image;
        public long timestamp;
    }

    @Expose
    public TouchCatch touchCatch;

    public static class TouchCatch {
        public String touchValue;
        public List<String> touchValues;
        public long lastUpdated;
    }
}
