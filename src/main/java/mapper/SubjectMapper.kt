package mapper

import cz.talsator.monitoring.device.models.Subject
import cz.talsator.monitoring.network.models.SubjectRequest
import cz.talsator.monitoring.network.models.SubjectResponse

/**
 * The request body of a subject; its id travels in the path.
 */
fun Subject.toRequest(): SubjectRequest = SubjectRequest(name, avatarType)

/**
 * uuid becomes the subject id, which toRequest leaves out of the body.
 */
fun SubjectResponse.toSubject(): Subject = Subject(uuid, name, avatarType)
