package app.collection;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Abstract base for a {@link Collection} of objects.
 */
abstract public class ObjectCollectionBase implements
        Collection<Object>, KMappedMarker {

}
