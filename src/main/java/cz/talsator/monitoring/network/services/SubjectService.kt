/*
 * Wraps the remote subject endpoints behind suspend calls that return Success or Failure instead
 * of throwing. Each call reads the access token from DeviceStorage, passes it through bearer, and
 * sends the result as the Authorization header. Responses are mapped to Subject with toSubject, or
 * reduced to a URL for snapshots. Errors are logged with Timber and wrapped in Failure, except in
 * getAuthorization, where they propagate to the caller.
 */
package cz.talsator.monitoring.network.services

import cz.talsator.monitoring.device.Failure
import cz.talsator.monitoring.device.Result
import cz.talsator.monitoring.device.Success
import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.device.storage.DeviceStorage
import cz.talsator.monitoring.network.exceptions.DeviceHasNoGroupException
import cz.talsator.monitoring.network.models.SubjectAuth
import cz.talsator.monitoring.network.models.SubjectRequest
import cz.talsator.monitoring.network.models.SubjectResponse
import cz.talsator.monitoring.network.models.SubjectSnapshotResponse

import mapper.toRequest
import mapper.toSubject

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import timber.log.Timber

internal class SubjectService(
    retrofit: Retrofit,
    private val httpClient: OkHttpClient,
    private val tokenStorage: DeviceStorage
) : BaseNetworkService() {

    /**
     * The Retrofit proxy is built once per service instance. Its base URL comes from the supplied
     * Retrofit, so the endpoint paths below are relative to it.
     */
    private val subjectApi = retrofit.create(SubjectApi::class.java)

    suspend fun createSubject(groupId: String, subject: Subject): Result<Subject, Exception> {
        return try {
            // The token is read from storage on every call rather than cached. A token that is
            // stored or replaced between calls is therefore used by the next request.
            val bearerAccessToken = bearer(tokenStorage.getAccessToken())
            val subjectRequest = subject.toRequest()
            val response = subjectApi.createGroupSubject(
                bearerAccessToken = bearerAccessToken,
                groupId = groupId,
                subject = subjectRequest
            )

            Success(response.toSubject())

        } catch (e: Exception) {
            Timber.e("Failed to create subject: $e")
            Failure(e)
        }
    }

    /**
     * Gives callers the same header name and bearer value that the API methods send, so they can
     * authorize their own requests. Because there is no try here, any exception from token storage
     * reaches the caller directly.
     */
    suspend fun getAuthorization(): SubjectAuth {
        val bearerAccessToken = bearer(tokenStorage.getAccessToken())

        return SubjectAuth("Authorization", bearerAccessToken)
    }

    suspend fun deleteSubject(subjectId: String): Result<Unit, Exception> {
        return try {
            val bearerAccessToken = bearer(tokenStorage.getAccessToken())
            val response = subjectApi.deleteSubjectRemote(
                bearerAccessToken = bearerAccessToken,
                subjectId = subjectId
            )
            // Because deleteSubjectRemote returns a Response, Retrofit does not throw on an error
            // status. This line turns a non-2xx status into an HttpException, so it becomes a
            // Failure just as in the other methods.
            if (!response.isSuccessful) throw HttpException(response)

            Success(Unit)

        } catch (e: Exception) {
            Timber.e("Failed to delete subject: $e")
            Failure(e)
        }
    }

    suspend fun editSubject(subject: Subject): Result<Subject, Exception> {
        return try {
            val bearerAccessToken = bearer(tokenStorage.getAccessToken())
            val subjectId = subject.id
            val subjectRequest = subject.toRequest()
            // Editing is a PUT to v1/subjects/{subjectId}, using the subject's own id as the path
            // segment and the whole mapped request as the body.
            val response = subjectApi.fetchSubject(
                bearerAccessToken = bearerAccessToken,
                subjectId = subjectId,
                subject = subjectRequest
            )

            Success(response.toSubject())

        } catch (e: Exception) {
            Timber.e("Failed to edit subject: $e")
            Failure(e)
        }
    }

    suspend fun getSubjectSnapshot(subjectId: String): Result<String, Exception> {
        return try {
            val bearerAccessToken = bearer(tokenStorage.getAccessToken())
            val response = subjectApi.getSubjectSnapshotRemote(
                bearerAccessToken = bearerAccessToken,
                subjectId = subjectId
            )

            Timber.d("Got snapshot url ${response.url} of subject $subjectId")

            // Only the URL string is returned; the rest of the snapshot response is dropped.
            Success(response.url)
        } catch (e: Exception) {
            Timber.e("Failed to get subject snapshot: $e")
            Failure(e)
        }
    }

    suspend fun getSubjects(groupId: String): Result<List<Subject>, Exception> {
        return try {
            val bearerAccessToken = bearer(tokenStorage.getAccessToken())
            val subjects = subjectApi.listGroupSubjects(
                bearerAccessToken = bearerAccessToken,
                groupId = groupId
            )
            // An empty list from the server yields Success with an empty list, not a Failure.
            Success(subjects.map { it.toSubject() })

        } catch (e: Exception) {
            // 403 means the device is not assigned to any group
            if (e is HttpException && e.code() == 403) {
                // Unlike the other methods, this catch does not log. A 403 replaces the
                // HttpException with DeviceHasNoGroupException, while every other error, such as a
                // 404 or an IOException, is returned unchanged.
                Failure(DeviceHasNoGroupException())
            } else
                Failure(e)
        }
    }

    /**
     * Retrofit generates the implementation. Methods that return a body type rather than Response
     * throw HttpException on a non-2xx status, which the callers above catch.
     */
    private interface SubjectApi {
        @PUT("v1/subjects/{subjectId}")
        suspend fun fetchSubject(
            @Header("Authorization") bearerAccessToken: String,
            @Path("subjectId") subjectId: String,
            @Body subject: SubjectRequest,
        ): SubjectResponse

        @POST("v1/groups/{groupId}/subjects")
        suspend fun createGroupSubject(
            @Header("Authorization") bearerAccessToken: String,
            @Path("groupId") groupId: String,
            @Body subject: SubjectRequest
        ): SubjectResponse

        @GET("v1/groups/{groupId}/subjects")
        suspend fun listGroupSubjects(
            @Header("Authorization") bearerAccessToken: String,
            @Path("groupId") groupId: String,
        ): List<SubjectResponse>

        @DELETE("v1/subjects/{subjectId}")
        suspend fun deleteSubjectRemote(
            @Header("Authorization") bearerAccessToken: String,
            @Path("subjectId") subjectId: String
        ): Response<Unit>

        /**
         * The JSON body is decoded into SubjectSnapshotResponse, whose url field
         * getSubjectSnapshot returns.
         */
        @GET("v1/subject/{subjectId}/snapshot", )
        suspend fun getSubjectSnapshotRemote(
            @Header("Authorization") bearerAccessToken: String,
            @Path("subjectId") subjectId: String
        ): SubjectSnapshotResponse
    }
}
