/*
 * Declares subject operations. Create, edit, lookup and delete calls return the project's Result
 * with Exception failures, while getSubjectAuth, getImageUrl and getSnapshot return plain values
 * with no error case in their signatures.
 */
package app.subject.repository

import android.net.Uri
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.models.SubjectAuth
import cz.talsator.monitoring.network.models.SubjectMediaFile

/**
 * The monitored subjects of the group, their photos and snapshots, and the subject in use;
 * implemented by [cz.talsator.monitoring.core.repositories.subject.SubjectRepositoryImpl].
 */
interface SubjectRepository {
    suspend fun saveSubjectPhoto(file: SubjectMediaFile): Result<Unit, Exception>
    /**
     * createSubject and editSubject both return the resulting Subject, which may differ from the
     * argument passed in.
     */
    suspend fun createSubject(organizationId: String, subject: Subject): Result<Subject, Exception>
    suspend fun editSubject(subjectId: String, subject: Subject): Result<Subject, Exception>
    suspend fun getActualSubject(): Result<Subject, Exception>
    suspend fun saveActualSubject(subject: Subject): Result<Unit, Exception>
    suspend fun getSubjectAuth(): SubjectAuth
    suspend fun deleteActualSubject(): Result<Unit, Exception>
    suspend fun deleteSubjectPhoto(uri: Uri): Result<Unit, Exception>
    suspend fun deleteSubject(subjectId: String): Result<Unit, Exception>
    suspend fun getImageUrl(uid: String): String
    suspend fun createSubjectPhoto(): Result<Uri, Exception>
    /**
     * refresh defaults to true, so a call without it asks for fresh data.
     */
    suspend fun getSubjects(organizationId: String, refresh: Boolean = true): Result<List<Subject>, Exception>
    suspend fun getSnapshot(snapshotId: String, online: Boolean): String
}
