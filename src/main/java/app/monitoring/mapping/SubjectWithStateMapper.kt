/*
 * Builds a device Subject from only a SubjectWithState's id, name and avatar type.
 */
package app.monitoring.mapping

import cz.talsator.monitoring.core.models.SubjectWithState
import cz.talsator.monitoring.device.models.Subject

fun SubjectWithState.toSubject(): Subject = Subject(id, name, avatarType)
