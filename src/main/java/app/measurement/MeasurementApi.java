/*
 * Declares the calls that clients use to log events, to read, set and clear conditional user
 * properties, to read user properties, and to query the app instance id, GMP app id, session id
 * and current screen name and class. It also sets the user id and cookie domain. Implementers
 * supply all of the behaviour.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementApi {

    public abstract void logEvent(String origin, String name, Bundle bundle);

    public abstract void clearConditionalUserProperty(
            String origin, String name, Bundle bundle);

    public abstract int getMaxCount(String origin);

    public abstract String getAppInstanceId();

    public abstract List<Bundle> getConditionalUserProperties(String origin, String name);

    public abstract Map<String, Object> getUserProperties(
            String origin, String name, boolean includeInternal);

    public abstract String getCurrentScreenName();

    public abstract String getCurrentScreenClass();

    public abstract String getGmpAppId();

    public abstract long getSessionId();

    public abstract void setConditionalUserProperty(Bundle bundle);

    public abstract void setUserId(String id);

    public abstract void setCookieDomain(String cookieDomain);
}
