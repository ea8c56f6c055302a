/*
 * Holds the full detail of one enrollment in a task. Scalar fields are read through JsonHelper,
 * and the nested receipt and stage arrays are parsed into lists. The reward text is produced by a
 * transient MyEnrollment built from a subset of these fields.
 */
package app.model

import org.json.JSONObject

data class EnrollmentDetail(
	val id: String,
	val taskId: String,
	val taskTitle: String,
	val taskDescription: String?,
	val status: String,
	val rejectReason: String?,
	val rewardAmount: Int,
	val rewardMaxAmount: Int?,
	val rewardedAmount: Int?,
	val executeDeadline: String?,
	val createdAt: String?,
	val updatedAt: String?,
	val receipts: List<EnrollmentReceipt>,
	val stages: List<TaskStage>
) {

	/**
	 * Only id, status, rejectReason and rewardedAmount go into the MyEnrollment. rewardAmount and
	 * rewardMaxAmount have no effect on the returned label.
	 */
	fun formatReward(): String = MyEnrollment(id, status, rejectReason, rewardedAmount).statusLabel

	companion object {

		/**
		 * The JSON may be null and is passed as is to every JsonHelper call. reward_amount falls
		 * back to 0, while reward_max_amount and rewarded_amount are read through optIntOrNull
		 * into nullable fields. Receipts and stages keep their array order, each element going
		 * through EnrollmentReceipt.parse or TaskStage::parse respectively.
		 */
		fun fromJson(json: JSONObject?): EnrollmentDetail =
			EnrollmentDetail(
				JsonHelper.optStringLenient(json, "id") ?: "",
				JsonHelper.optStringLenient(json, "task_id") ?: "",
				JsonHelper.optStringLenient(json, "task_title") ?: "",
				JsonHelper.optNonBlankString(json, "task_description"),
				JsonHelper.optStringLenient(json, "status") ?: "",
				JsonHelper.optNonBlankString(json, "reject_reason"),
				JsonHelper.getInt(json, "reward_amount", 0),
				JsonHelper.optIntOrNull(json, "reward_max_amount"),
				JsonHelper.optIntOrNull(json, "rewarded_amount"),
				JsonHelper.optNonBlankString(json, "execute_deadline"),
				JsonHelper.optNonBlankString(json, "created_at"),
				JsonHelper.optNonBlankString(json, "updated_at"),
				JsonHelper.getObjectList(json, "receipts").map { EnrollmentReceipt.parse(it) },
				JsonHelper.getObjectList(json, "stages").map(TaskStage::parse)
			)
	}

}
