/*
 * Reverse-geocodes a Location on a background thread into a LocationData holding the state, postal
 * code and joined address text. Only the first Geocoder match is used. The state comes from the
 * first address line that starts with the locality, with the locality, postal code and two more
 * substrings removed. If the scan fails, state falls back to the address's admin area. Geocoder
 * errors, a null location or no result give null.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.actv8.core.util.CLog;

import module.session.impl.SessionManager;

public class GetAdressTask extends AsyncTask<Location, Void, SessionManager.LocationData> {
    /**
     * Context used only to build the Geocoder.
     */
    Context mContext;

    public GetAdressTask(Context context) {
        mContext = context;
    }

    @Override
    protected SessionManager.LocationData doInBackground(Location... params) {
        // Locale.getDefault() makes the returned address text follow the device's language
        // setting.
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addresses = null;
        // At least one argument must be passed; only the first is read, and a null one ends the
        // task with null.
        Location loc = params[0];

        if (loc == null) {
            return null;
        }

        try {
            // Asking for at most one result means only the best match is ever examined.
            addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
        } catch (IOException e1) {
            CLog.e(RegistrationTask$pushTokenTask.decode(""), RegistrationTask$pushTokenTask.decode(""));
            e1.printStackTrace();
            return null;
        } catch (IllegalArgumentException e2) {
            final String errorString = RegistrationTask$pushTokenTask.decode("") +
                    Double.toString(loc.getLatitude()) +
                    RegistrationTask$pushTokenTask.decode("") +
                    Double.toString(loc.getLongitude()) +
                    RegistrationTask$pushTokenTask.decode("");
            CLog.e(RegistrationTask$pushTokenTask.decode(""), errorString);
            e2.printStackTrace();
            return null;
        }

        if (addresses != null && addresses.size() > 0) {
            final Address address = addresses.get(0);

            String addressText = "";

            // getMaxAddressLineIndex is -1 when the address has no lines, and that case falls
            // through to the null return.
            if (address.getMaxAddressLineIndex() >= 0) {
                String state = null;
                try {
                    // Each visited line is appended with a separator, so addressText holds only
                    // the lines up to and including the matched one.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        state = address.getAddressLine(i);
                        addressText += address.getAddressLine(i) + RegistrationTask$pushTokenTask.decode("");
                        if (state == null) {
                            break;
                        }
                        // If no line matches, state ends as the last line read, unchanged, and
                        // that text becomes the state.
                        if (state.startsWith(address.getLocality())) {
                            state = state.replace(address.getLocality(), "");
                            state = state.replace(address.getPostalCode(), "");
                            state = state.replace(RegistrationTask$pushTokenTask.decode(""), "");
                            state = state.replace(RegistrationTask$pushTokenTask.decode(""), "");
                        /* as soon as we find it leave*/
                            break;
                        }
                    }
                } catch (Exception e) {
                    state = null;
                }
                SessionManager.LocationData result = new SessionManager.LocationData();
                if (state != null) {
                    result.state = state;
                } else {
                    result.state = address.getAdminArea();
                }
                // The zip and the address text are set whichever way the state was chosen.
                result.zip = address.getPostalCode();
                result.address = addressText;
                return result;
            }
        }
        return null;
    }
}
