/*
 * Wraps the task endpoints for listing, enrolling, cancelling and submitting stage evidence. Each
 * method sends one request through the shared ApiClient inside callSafely and returns a model or
 * Unit as a Result. Evidence has to go in order: uploadImage returns an image id, and that id then
 * travels in TaskEvidenceValue.images to submitEvidence.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.EnrollmentDetail
import app.model.Page
import app.model.TaskEvidenceImage
import app.model.TaskEvidenceValue
import app.model.TaskItem
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/** 任务接口，对应后端 `/app/tasks` 一组接口 */
class TaskService(private val api: ApiClient) {

    /** 取消报名 */
    suspend fun cancelEnrollment(enrollmentId: String): Result<Unit> = callSafely {
        api.postEmpty("/app/tasks/enrollments/$enrollmentId/cancel")
        // The block's last value becomes the Result payload, so Unit is returned after the request
        // and the reply is ignored.
        Unit
    }

    /** 查询单个任务详情，响应为空时按空对象解析 */
    suspend fun getTask(taskId: String): Result<TaskItem> = callSafely {
        // A null reply is parsed as an empty object instead of failing.
        TaskItem.parse(api.getJson("/app/tasks/$taskId") ?: JSONObject())
    }

    /** 报名任务 */
    suspend fun enrollTask(taskId: String): Result<Unit> = callSafely {
        api.postEmpty("/app/tasks/$taskId/enroll")
        Unit
    }

    /** 查询报名详情 */
    suspend fun getEnrollment(enrollmentId: String): Result<EnrollmentDetail> = callSafely {
        EnrollmentDetail.fromJson(api.getJson("/app/tasks/enrollments/$enrollmentId"))
    }

    /** 报名记录列表，支持分页 */
    suspend fun listEnrollments(page: Int = 1, pageSize: Int = 20): Result<Page<EnrollmentDetail>> =
        callSafely {
            // The trailing lambda parses each list element of the page.
            Page.fromJson(
                api.getJson("/app/tasks/enrollments", mapOf("page" to page.toString(), "page_size" to pageSize.toString()))
            ) { EnrollmentDetail.fromJson(it) }
        }

    /** 任务列表，支持按范围筛选和分页 */
    suspend fun listTasks(
        scope: String? = null,
        page: Int = 1,
        pageSize: Int = 20,
    ): Result<Page<TaskItem>> = callSafely {
        Page.fromJson(
            api.getJson(
                "/app/tasks",
                mapOf(
                    "scope" to scope,
                    "page" to page.toString(),
                    "page_size" to pageSize.toString(),
                ),
            )
        ) { TaskItem.parse(it) }
    }

    /** 提交阶段证据，每条证据包含文本和已上传图片的 ID */
    suspend fun submitEvidence(
        enrollmentId: String,
        stageId: String,
        evidence: List<TaskEvidenceValue>,
    ): Result<Unit> = callSafely {
        val items = JSONArray(
            evidence.map {
                JSONObject()
                    .put("requirement_code", it.code)
                    .put("text", it.text ?: JSONObject.NULL)
                    .put("image_ids", JSONArray(it.images.map { image -> image.id }))
            }
        )
        api.post(
            "/app/tasks/enrollments/$enrollmentId/stages/$stageId/submit",
            JSONObject().put("evidence", items),
        )
        Unit
    }

    /** 上传任务证据截图，返回图片ID和URL */
    suspend fun uploadImage(
        enrollmentId: String,
        stageId: String,
        requirementCode: String,
        data: ByteArray,
    ): Result<TaskEvidenceImage> = callSafely {
        val response = api.postJson(
            "/app/tasks/enrollments/$enrollmentId/stages/$stageId/images",
            JSONObject()
                .put("requirement_code", requirementCode)
                .put("data", Base64.getEncoder().encodeToString(data)),
        ) ?: error("截图上传结果异常")
        // A null reply throws IllegalStateException through error, and getString throws if id or
        // url is missing.
        TaskEvidenceImage(response.getString("id"), response.getString("url"))
    }

}
