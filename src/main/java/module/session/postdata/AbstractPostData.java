/*
 * Turns a subclass instance into form parameters. getPostData walks from the runtime class up to,
 * but not including, AbstractPostData and emits one name-value pair per declared field. Values
 * that are themselves AbstractPostData are inlined by recursion. A name already emitted lower in
 * the hierarchy shadows the same name higher up. Any exception that escapes the walk is logged,
 * and null is returned.
 */
package module.session.postdata;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import me.actv8.core.util.CLog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// Collects the declared fields of this class hierarchy into post data via reflection
public abstract class AbstractPostData {

    public List<NameValuePair> getPostData() {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();

        // Holds the names already emitted. The runtime class is visited first, so its value wins
        // over a superclass field with the same name.
        HashSet<String> dataSet = new HashSet<String>();

        Class<?> objClass = this.getClass();
        Class<?> currentClass = objClass;

        try {
            while (currentClass != AbstractPostData.class) {
                Field[] fields = currentClass.getDeclaredFields();

                for (Field field : fields) {
                    String name = field.getName();
                    Object value = AppIdentityPostData.getMediaID("");

                    try {
                        // Private fields of subclasses cannot be read from here, so field.get
                        // throws and the getter fallback runs. That lookup uses objClass, the
                        // runtime class, rather than currentClass.
                        value = field.get(this);
                    } catch (Exception e) {
                        String methodName = field.getName().substring(0, 1).toUpperCase(Locale.US)
                                + field.getName().substring(1);

                        try {
                            value = objClass.getMethod(AppIdentityPostData.getMediaID("") + methodName).invoke(this);
                        } catch (Exception e1) {
                            value = objClass.getMethod(AppIdentityPostData.getMediaID("") + methodName).invoke(this);
                        }
                    }

                    // Null values and values whose text is empty are skipped, so a field holding
                    // "" produces no pair.
                    if ((dataSet.contains(name)) || (value == null || value.toString().isEmpty())) {
                        continue;
                    }

                    // Names taken from a nested object are not added to dataSet, so they can
                    // repeat names from this object.
                    if (AbstractPostData.class.isAssignableFrom(value.getClass())) {
                        postData.addAll(((AbstractPostData) value).getPostData());
                    } else {
                        postData.add(new BasicNameValuePair(name, value.toString()));
                        dataSet.add(name);
                    }
                }

                currentClass = currentClass.getSuperclass();
            }

            return postData;
        } catch (Exception e) {
            CLog.e(AppIdentityPostData.getMediaID(""), Log.getStackTraceString(e));
            return null;
        }
    }
}
