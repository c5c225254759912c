package sharebase

/** The TikTok app's answer: error code 0 is success, else the code and its message. */
abstract class BaseShareResponse {
    abstract val errorCode: Int
    abstract val errorMsg: String?

    val isSuccess: Boolean
        get() = errorCode == 0
}
