/*
 * Features that entitlements can toggle, each matched by its code key.
 */
package app.model

/** 可按权益开关的功能；[code] 是 entitlements 中的键。 */
enum class FeatureType(val code: String) {
    Task("task"),
    Encyclopedia("encyclopedia"),
    Withdraw("withdraw"),
    Invite("invite"),
    Shop("shop"),
    SignIn("sign_in"),
    Team("team"),
    Feedback("feedback"),
}
