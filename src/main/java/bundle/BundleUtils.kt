/*
 * Builds an Android Bundle from key-value pairs by choosing the typed put method that fits each
 * value's runtime type. Unsupported values or array element types are rejected with
 * IllegalArgumentException. Binder and Size values go through the compat helpers rather than
 * direct Bundle calls.
 */
package bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

object BundleUtils {
    @JvmStatic
    fun toBundle(
        vararg pairs: Pair<String, Any?>
    ): Bundle = Bundle(pairs.size).apply {
        // The first matching branch wins, so order matters. Bundle is tested before Parcelable,
        // which it implements. Arrays are tested before the general Serializable branch, since
        // every JVM array is Serializable.
        pairs.forEach { (first, second) ->
            when (second) {
                // A null value of any type is stored as a null String, so the key is still present
                // afterwards.
                null -> putString(first, null)
                is Boolean -> putBoolean(first, second)
                is Byte -> putByte(first, second)
                is Char -> putChar(first, second)
                is Double -> putDouble(first, second)
                is Float -> putFloat(first, second)
                is Int -> putInt(first, second)
                is Long -> putLong(first, second)
                is Short -> putShort(first, second)
                is Bundle -> putBundle(first, second)
                is CharSequence -> putCharSequence(first, second)
                is Parcelable -> putParcelable(first, second)
                is BooleanArray -> putBooleanArray(first, second)
                is ByteArray -> putByteArray(first, second)
                is CharArray -> putCharArray(first, second)
                is DoubleArray -> putDoubleArray(first, second)
                is FloatArray -> putFloatArray(first, second)
                is IntArray -> putIntArray(first, second)
                is LongArray -> putLongArray(first, second)
                is ShortArray -> putShortArray(first, second)
                is Array<*> -> {
                    // This is the array's declared element type, not the types of its contents.
                    // For example, an Array<Any?> holding only Strings has component type Object
                    // and falls through to the else branch.
                    val componentType = second.javaClass.componentType
                    @Suppress("UNCHECKED_CAST") // Checked by reflection.
                    when {
                        // The non-null assertion holds because second is known to be an array
                        // here.
                        Parcelable::class.java.isAssignableFrom(componentType!!) -> {
                            putParcelableArray(first, second as Array<Parcelable?>)
                        }

                        // String is tested before CharSequence, so an Array<String> goes to
                        // putStringArray rather than putCharSequenceArray.
                        String::class.java.isAssignableFrom(componentType) -> {
                            putStringArray(first, second as Array<String?>)
                        }

                        CharSequence::class.java.isAssignableFrom(componentType) -> {
                            putCharSequenceArray(first, second as Array<CharSequence?>)
                        }

                        // Other Serializable element types land here, e.g. an Array<Int> with
                        // Integer component type, and the whole array is stored as one
                        // Serializable.
                        Serializable::class.java.isAssignableFrom(componentType) -> {
                            putSerializable(first, second)
                        }

                        else -> {
                            val valueType = componentType.canonicalName
                            throw IllegalArgumentException(
                                "Illegal value array type $valueType for key \"$first\""
                            )
                        }
                    }
                }

                is Serializable -> putSerializable(first, second)
                is IBinder -> BundleBinderCompat.putBinder(this, first, second)

                is Size -> BundleSizeCompat.putSize(this, first, second)

                is SizeF -> BundleSizeCompat.putSizeF(this, first, second)

                else -> {
                    // Reached by any value matching none of the listed types, such as a plain
                    // object implementing none of these interfaces.
                    val valueType = second.javaClass.canonicalName
                    throw IllegalArgumentException(
                        "Illegal value type $valueType for key \"$first\""
                    )
                }
            }
        }
    }
}
