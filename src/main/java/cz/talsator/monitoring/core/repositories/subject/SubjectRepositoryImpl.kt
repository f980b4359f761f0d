/*
 * Implements the subject repository by delegating to a network client for remote subject data,
 * device storage for the current subject and a device provider for local images. Most operations
 * catch thrown exceptions and return a Failure, usually with a fixed message and without the
 * original exception. The current subject is stored as Gson JSON and parsed back on read. Two
 * in-memory caches live for the lifetime of the instance. One is the last sorted subject list,
 * served when no refresh is requested. The other is snapshot strings keyed by id, filled by online
 * fetches and read first by offline lookups.
 */
package cz.talsator.monitoring.core.repositories.subject

import android.net.Uri
import com.google.gson.Gson
import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.NetworkClient
import cz.talsator.monitoring.network.models.SubjectAuth
import cz.talsator.monitoring.network.models.SubjectMediaFile
import app.subject.repository.SubjectRepository
import timber.log.Timber

class SubjectRepositoryImpl(
  private val device: DeviceInfoProvider,
  private val network: NetworkClient,
  private val storage: DeviceStorage,
  private val gson: Gson,
  private val defaultSubjectName: String,
) : SubjectRepository {

  /**
   * Maps subject id to its last fetched snapshot; only successful online fetches write here, and
   * nothing in this class removes entries.
   */
  private val snapshots = mutableMapOf<String, String>()
  /**
   * Stays empty until a refreshing getSubjects call succeeds; each success replaces the whole
   * list.
   */
  private var subjects: List<Subject> = listOf()

  /**
   * On failure this returns an empty string and leaves any earlier cached snapshot for this id in
   * place.
   */
  private suspend fun fetchOnlineSnapshot(subjectId: String): String {
    return when (val result = network.fetchSnapshot(subjectId = subjectId)) {
      is Success -> {
        snapshots[subjectId] = result.value
        result.value
      }
      is Failure -> {
        Timber.e("Failed to get snapshot of subject $subjectId")
        ""
      }
    }
  }

  /**
   * The network result is passed through unchanged; only a thrown exception is replaced by a
   * generic Failure.
   */
  override suspend fun saveSubjectPhoto(file: SubjectMediaFile): Result<Unit, Exception> {
    return try {
      Timber.d("Save new photo ${file.uri} of subject ${file.subjectId}")
      network.uploadSubjectPhoto(file)
    } catch (e: Exception) {
      Timber.e("Failed to upload new subject photo")
      Failure(Exception("Cannot upload new subject photo"))
    }
  }

  /**
   * A network Failure is returned as is, while a thrown exception's text is embedded in the new
   * Failure message.
   */
  override suspend fun createSubject(organizationId: String, subject: Subject): Result<Subject, Exception> {
    return try {
      when (val result = network.createSubject(organizationId, subject)) {
        is Success -> {
          Timber.d("Create subject: ${result.value}")
          Success(result.value)
        }
        is Failure -> {
          result
        }
      }
    } catch (e: Exception) {
      Failure(Exception("Cannot create subject due to: $e"))
    }
  }

  override suspend fun editSubject(subjectId: String, subject: Subject): Result<Subject, Exception> {
    return try {
      when (val result = network.editSubject(subjectId, subject)) {
        is Success -> {
          Timber.d("Edit subject: ${result.value}")
          Success(result.value)
        }
        is Failure -> {
          result
        }
      }
    } catch (e: Exception) {
      Failure(Exception("Cannot edit subject due to: $e"))
    }
  }

  /**
   * Any error, including a JSON parse error, yields the same fixed-message Failure; the logged
   * exception is the new one, not the cause.
   */
  override suspend fun getActualSubject(): Result<Subject, Exception> {
    return try {
      val json = storage.getActualSubject()
      val subject = gson.fromJson(json, Subject::class.java)
      Success(subject)
    } catch (e: Exception) {
      val example = Exception("Failed get actual subject")
      Timber.e(example)
      Failure(example)
    }
  }

  /**
   * Writes the JSON form that getActualSubject parses back.
   */
  override suspend fun saveActualSubject(subject: Subject): Result<Unit, Exception> {
    return try {
      val json = gson.toJson(subject)
      storage.setActualSubject(json)
      Success(Unit)
    } catch (e: Exception) {
      val example = Exception("Failed save actual subject")
      Timber.e(example)
      Failure(example)
    }
  }

  /**
   * Unlike the other methods, exceptions here are not caught and reach the caller.
   */
  override suspend fun getSubjectAuth(): SubjectAuth {
    return network.getSubjectAuth()
  }

  override suspend fun deleteActualSubject(): Result<Unit, Exception> {
    return try {
      storage.clearActualSubject()
      Success(Unit)
    } catch (e: Exception) {
      val example = Exception("Failed delete actual subject")
      Timber.e(example)
      Failure(example)
    }
  }

  override suspend fun deleteSubjectPhoto(uri: Uri): Result<Unit, Exception> {
    return try {
      device.deleteImage(uri)
    } catch (e: Exception) {
      Timber.e("Failed to delete subject photo")
      Failure(Exception("Cannot delete subject photo"))
    }
  }

  override suspend fun deleteSubject(subjectId: String): Result<Unit, Exception> {
    return try {
      Timber.d("Delete subject $subjectId")
      network.deleteSubject(subjectId)
    } catch (e: Exception) {
      Timber.e("Failed to delete subject")
      Failure(Exception("Cannot delete subject"))
    }
  }

  /**
   * Plain concatenation, so the base URL must end in a slash; a base ending in "/" with uid "abc"
   * gives that base followed by "v1/images/abc".
   */
  override suspend fun getImageUrl(uid: String): String {
    return "${network.getBaseUrl()}v1/images/$uid"
  }

  override suspend fun createSubjectPhoto(): Result<Uri, Exception> {
    return try {
      Timber.d("Create new subject photo")
      device.createImageUri()
    } catch (e: Exception) {
      Timber.e("Failed to create new subject photo")
      Failure(Exception("Cannot create new subject photo"))
    }
  }

  override suspend fun getSubjects(
    organizationId: String,
    refresh: Boolean
  ): Result<List<Subject>, Exception> {
    return try {
      // Without refresh, organizationId is ignored and the cached list is returned, which is empty
      // before the first successful refresh.
      if (!refresh) return Success(subjects)
      when (val result = network.fetchSubjects(organizationId)) {
        is Success -> {
          // The sort runs before default names are assigned, so unnamed subjects are placed by the
          // key of an empty name, not of the default name.
          val sorted = result.value
            .sortedWith(compareBy { SortKeys.sortKey(it.name) })
          // Subjects without a name get the default one; the whole sorted list is kept
          sorted
            .filter { it.name.isEmpty() }
            .forEach { it.name = defaultSubjectName }
          Timber.d("Sorted subjects: $sorted")
          // The cache changes only here, so a network failure keeps the previous list.
          subjects = sorted
          Success(subjects)
        }
        is Failure -> {
          result
        }
      }
    } catch (e: Exception) {
      Timber.e("Failed to get subjects: $e")
      // Unlike the other methods, the caught exception itself is returned.
      Failure(e)
    }
  }

  /**
   * The snapshotId is used as the subject id for both the fetch and the cache key.
   */
  override suspend fun getSnapshot(snapshotId: String, online: Boolean): String {
    return if (online) {
      Timber.d("Getting online snapshot of subject $snapshotId")
      fetchOnlineSnapshot(snapshotId)
    } else {
      Timber.d("Getting snapshot of $snapshotId from cache")
      // A missing entry and an empty cached entry both fall back to an online fetch, which caches
      // the value on success.
      return snapshots.getOrDefault(snapshotId, "").ifEmpty {
        fetchOnlineSnapshot(snapshotId)
      }
    }
  }

  companion object
}
