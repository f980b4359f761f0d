/*
 * Immutable wrapper that holds one l1_2 reference, set once at construction.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.l1_2;

public final class ServiceHolder {

	public final l1_2 delegate;

	public ServiceHolder(l1_2 delegate) {
		this.delegate = delegate;
	}
}
