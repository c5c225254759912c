package verifier

/**
 * Unity's type for the swap OTP's result; the security verifier's SwapTokenInfo implements it.
 */
interface SwapTokenInfo
