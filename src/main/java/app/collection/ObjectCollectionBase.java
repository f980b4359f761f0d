package app.collection;

import java.util.Collection;

import marker.CollectionMarker;

/**
 * Abstract base for a {@link Collection} of objects.
 */
abstract public class ObjectCollectionBase implements
        Collection<Object>, CollectionMarker {

}
