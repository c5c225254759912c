/*
 * Joins a package name and class path with one dot.
 */
package signature

internal object QualifiedNames {

    fun qualify(packageName: String, classPath: String): String {
        return "$packageName.$classPath"
    }
}
