/*
 * Binder interface, via IInterface, through which a client talks to the measurement service.
 * Clients send events, user properties and conditional user properties, query them back, and
 * signal app start, reset, disconnect and metadata updates. Most calls pass an l6_2 value as
 * appMetadata alongside the payload. Most also declare RemoteException, so callers must handle a
 * remote failure on each call.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.c_2;
import com.google.android.gms.measurement.internal.d6_2;
import com.google.android.gms.measurement.internal.l6_2;
import com.google.android.gms.measurement.internal.p_2;

import java.util.List;

/**
 * {@link IInterface} for communication with the measurement service.
 */
public interface MeasurementService extends IInterface {
	/**
	 * Unlike most methods here, this declares no RemoteException.
	 */
	void handleEvent(p_2 event, String packageName, String origin);

	void logEvent(p_2 event, l6_2 appMetadata) throws RemoteException;

	void setUserProperty(d6_2 property, l6_2 appMetadata) throws RemoteException;

	/**
	 * Declares no RemoteException, unlike getUserProperties, which takes the same flag plus a
	 * package and an origin.
	 */
	List<d6_2> fetchUserProperties(l6_2 appMetadata,
								   boolean includeDeleted);

	void setConditionalUserProperty(c_2 conditionalUserProperty);

	void addConditionalUserProperty(c_2 conditionalUserProperty,
									l6_2 appMetadata) throws RemoteException;

	List<c_2> getConditionalUserProperties(String packageName,
										   String origin, String name) throws RemoteException;

	List<c_2> getConditionalUserPropertiesForApp(String packageName, String origin,
												 l6_2 metadata) throws RemoteException;

	List<d6_2> getUserProperties(String packageName, String origin,
								 boolean includeDeleted, l6_2 appMetadata) throws RemoteException;

	/**
	 * Filters by package, origin and name and takes no l6_2 argument, unlike getUserProperties.
	 */
	List<d6_2> getUserPropertiesBy(String packageName, String origin,
								   String name, boolean includeDeleted) throws RemoteException;

	void onAppStart(l6_2 appMetadata) throws RemoteException;

	void recordEvent(long timestamp, String packageName,
					 String origin, String eventType) throws RemoteException;

	void disconnect(l6_2 appMetadata) throws RemoteException;

	void resetData(l6_2 appMetadata) throws RemoteException;

	void updateAppMetadata(l6_2 appMetadata) throws RemoteException;

	String getAppInstanceId(l6_2 appMetadata) throws RemoteException;

	byte[] getEventBytes(p_2 event, String packageName) throws RemoteException;

	/**
	 * Consent defaults are passed as a Bundle together with the same appMetadata value used by the
	 * other calls.
	 */
	void setConsentDefaults(Bundle consentDefaults, l6_2 appMetadata)
			throws RemoteException;
}
