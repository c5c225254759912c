package verifier

/**
 * Unity's view of the security verifier's bind info; SecurityVerifierBindInfo implements it.
 */
interface BindInfoItem {
    val mobile: String
    val email: String
    val mobileToBe: String
    val emailToBe: String
    val requestExecCountdown: Long
    val isInCoolDown: Boolean
}
