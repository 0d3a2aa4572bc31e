/*
 * Represents the app version as fixed major, minor and patch numbers packed into one int code,
 * which drives ordering, equality and hashing.
 */
package app.util

class AppVersion : Comparable<AppVersion>{

    override fun compareTo(other: AppVersion): Int = code - other.code

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppVersion) return false

        return code == other.code
    }

    override fun hashCode(): Int = code

    override fun toString(): String {
        return "$major.$minor.$patch"
    }


    private val major: Int = 1
    private val minor: Int = 8
    private val patch: Int = 10

    private val code: Int

    init {
        // Each part must fit in 8 bits so the shifted fields do not overlap; 1.8.10 packs to 65536
        // + 2048 + 10 = 67594.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $this"
        }

        code = major.shl(16) + minor.shl(8) + patch
    }

    companion object {
        val CURRENT = AppVersion()
    }
}
