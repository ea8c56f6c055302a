/*
 * Describes one evidence submission with its id, version, status, optional reason and list of
 * evidence values. equals and hashCode use all five fields, so two submissions that differ only in
 * version are not equal.
 */
package app.model

class TaskEvidenceSubmission(
    val id: String,
    val version: Int,
    val status: String,
    val reason: String?,
    val evidence: List<TaskEvidenceValue>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskEvidenceSubmission) return false

        if (id != other.id) return false
        if (version != other.version) return false
        if (status != other.status) return false
        if (reason != other.reason) return false
        // List equality checks the elements in order, using TaskEvidenceValue's equals for each
        // one.
        if (evidence != other.evidence) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + evidence.hashCode()
        return result
    }

    override fun toString(): String {
        return "TaskEvidenceSubmission(id=$id, version=$version, status=$status, reason=$reason, evidence=$evidence)"
    }
}
