package app.measurement;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialization/Deserialization related utility methods.
 */
public abstract class SerializationUtils {

  /**
   * Returns a copy made by serializing and deserializing the object, or null if that fails
   * with an I/O or class lookup error.
   */
  public static Object deepCopy(Object objectToCopy) {
    if (objectToCopy == null) {
      return null;
    }

    // The outer try turns I/O and class lookup errors from writing, reading and closing into a
    // null result.
    try {
      // Write object to temporary byte array
      ByteArrayOutputStream byteArrayOutputStream = null;
      ObjectOutputStream objectOutputStream = null;
      ObjectInputStream objectInputStream = null;
      try {
        byteArrayOutputStream = new ByteArrayOutputStream();
        objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(objectToCopy);
        // Flushes so the whole object is in the buffer before it is read back.
        objectOutputStream.flush();

        // Read and return the copy
        objectInputStream =
                new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        // Objects that are not Serializable throw NotSerializableException, an IOException, so
        // they also give null.
        return objectInputStream.readObject();
      } finally {
        // Closing happens even on failure; the byte-array streams hold no system resources.
        if (objectOutputStream != null) {
          objectOutputStream.close();
        }
        if (objectInputStream != null) {
          objectInputStream.close();
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Finds a string in a list of names and returns the corresponding value. If the string is not
   * found, null is returned.
   *
   */
  public static String findMatchingValue(
      String lookup, String[] collectNames, String[] collectValues) {
    Preconditions.checkNotNull(collectNames);
    Preconditions.checkNotNull(collectValues);

    // Only pairs present in both arrays are searched: with three names and two values, the third
    // name is never matched.
    int entryLen = Math.min(collectNames.length, collectValues.length);
    for (int i = 0; i < entryLen; i++) {
      String nextCollectName = collectNames[i];
      // A null lookup matches a null name; otherwise matching uses equals, and the first match
      // wins.
      if ((lookup == null && nextCollectName == null)
          || (lookup != null && lookup.equals(nextCollectName))) {
        return collectValues[i];
      }
    }

    return null;
  }

  /**
   * Returns the "google_app_id" string resource of the given package, or of the app's resource
   * package when no package name is given.
   */
  public static String getGoogleAppId(
      Context context, String googleAppId, String pkgName) {
    // The googleAppId argument is not used; only the package decides which resource is read.
    Preconditions.checkNotNull(context);

    // An empty or null pkgName falls back to the app's resource package. The result is null if the
    // string is absent.
    return ResourceUtils.getStringResource(
            "google_app_id",
            context.getResources(),
            TextUtils.isEmpty(pkgName) ? ResourceUtils.getResourcePackageName2(context) : pkgName);
  }
}
