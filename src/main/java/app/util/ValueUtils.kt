/*
 * Holds small helpers for string building, hashing, SVG name-to-code mapping and resource release.
 * Several builders append their arguments in an order that differs from the parameter order, so
 * the call sites' argument order matters. closeResource picks a release call from the runtime type
 * of its argument.
 */
package app.util

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.yandex.div.internal.Assert
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import org.xml.sax.Attributes
import reporting.Reporter
import resource.ClosableResource
import svg.SvgAttribute

/**
 * Codes 1 to 3 give false and 4 and 5 give true; any other code, including 0, throws
 * NullPointerException.
 */
fun isTerminalUnit(unit: Int): Boolean {
    when (unit) {
        1, 2, 3 -> return false
        4, 5 -> return true
        else -> throw NullPointerException()
    }
}

/**
 * Example: value 5, min 1, range 2 and mid 3 give (5 - 1) * 2 + 3 = 11.
 */
fun mapValue(
    value: Float, min: Float, range: Float, mid: Float
) = (value - min) * range + mid

/**
 * Example: a list hash of 10 with first 2 and second 3 gives (10 + 2) * 3 = 36; large hashes wrap
 * on Int overflow.
 */
fun listHash(first: Int, second: Int, list: List<*>): Int {
    return (list.hashCode() + first) * second
}

fun mapHash(map: Map<*, *>, base: Int, seed: Int): Int {
    return (map.hashCode() + base) * seed
}

/**
 * The result is the matched constant's ordinal, so it shifts if SvgAttribute's constants are
 * reordered.
 */
fun getElementType(attributes: Attributes, index: Int): Int {
    return SvgAttribute.fromName(attributes.getLocalName(index)).ordinal
}

/**
 * The char goes last although it is the first parameter: '!', "a", "b" gives "ab!".
 */
fun concatWithChar(first: Char, prefix: String, value: String): String {
    return StringBuilder(prefix).append(value).append(first).toString()
}

/**
 * The returned string is the builder's whole content, including any text it held before this call.
 */
fun appendFormatted(first: Int, second: Int, s1: String, s2: String, sb: StringBuilder): String {
    sb.append(first).append(s1).append(second).append(s2)
    return sb.toString()
}

fun appendUri(uri: Uri, prefix: String): String {
    return StringBuilder(prefix).append(uri).toString()
}

fun appendFile(file: File, prefix: String): String {
    return StringBuilder(prefix).append(file).toString()
}

/**
 * Returns a fresh random UUID in its standard hyphenated text form.
 */
fun createUuid(token: String): String {
    val uuidString = UUID.randomUUID().toString()
    return uuidString
}

/**
 * Uses the runtime class of the number, so a boxed Int gives "java.lang.Integer" followed by the
 * suffix.
 */
fun concatClassName(suffix: String, libraryValue: Number): String {
    return libraryValue.javaClass.name + suffix
}

fun concat3(part1: String, part2: String, part3: String): String {
    return StringBuilder(part1).append(part2).append(part3).toString()
}

fun concat4(part1: String, part2: String, part3: String, part4: String): String {
    return StringBuilder(part1).append(part2).append(part3).append(part4).toString()
}

fun buildWithLong(sb: StringBuilder, first: String, number: Long, second: String): String {
    sb.append(first)
    sb.append(number)
    sb.append(second)
    return sb.toString()
}

fun buildWithParts(sb: StringBuilder, first: String, second: String, third: String, fourth: String): String {
    sb.append(first)
    sb.append(second)
    sb.append(third)
    sb.append(fourth)
    return sb.toString()
}

fun appendErrorMessage(error: Throwable, sb: StringBuilder): String {
    sb.append(error.message)
    return sb.toString()
}

/**
 * Returns the builder rather than a string so the caller can keep appending.
 */
fun newBuilderWithLong(p1: String, separator: String, p2: String, value: Long): StringBuilder {
    return StringBuilder(p1).append(separator).append(p2).append(value)
}

/**
 * items is appended through its toString, then p3 closes the text.
 */
fun newBuilderWithList(p1: String, separator: String, p2: String, p3: String, items: List<*>): StringBuilder {
    return StringBuilder(p1).append(separator).append(p2).append(items).append(p3)
}

/**
 * Order is first, prefix, second, suffix, so the Int named prefix lands after first.
 */
fun appendPair(suffix: Int, prefix: Int, first: String, second: String, sb: StringBuilder) {
    sb.append(first).append(prefix).append(second).append(suffix)
}

// Releases resources that only implement AutoCloseable on newer platform versions.
fun closeResource(resource: ClosableResource?) {
    // A target that is AutoCloseable takes the first branch even if it is also an ExecutorService;
    // a null or unmatched target throws IllegalArgumentException.
    when (val target: Any? = resource) {
        is AutoCloseable -> target.close()
        is ExecutorService -> if (target !== ForkJoinPool.commonPool() && !target.isTerminated) {
            var wasInterrupted = false
            target.shutdown()
            while (true) {
                try {
                    // Waits in day-long slices, and the loop ends only once awaitTermination
                    // reports true.
                    if (target.awaitTermination(1, TimeUnit.DAYS)) {
                        break
                    }
                } catch (e: InterruptedException) {
                    // The first interrupt escalates to shutdownNow once; later interrupts just
                    // resume waiting, and the interrupt flag is restored afterwards.
                    if (!wasInterrupted) {
                        wasInterrupted = true
                        target.shutdownNow()
                    }
                }
            }
            if (wasInterrupted) Thread.currentThread().interrupt()
        }
        is TypedArray -> target.recycle()
        is MediaMetadataRetriever -> target.release()
        is MediaDrm -> target.release()
        else -> throw IllegalArgumentException()
    }
}

fun failWithMessage(tag: String, value: Long, suffix: String) {
    Assert.fail(StringBuilder(tag).append(value).append(suffix).toString())
}

/**
 * The error string goes first and the joined prefix and message second.
 */
fun reportError(prefix: String, message: String, error: String?) {
    Reporter.report(error, StringBuilder(prefix).append(message).toString())
}

fun joinStrings(a: String, b: String, c: String, d: String): String {
    return a + b + c + d
}

/**
 * Matching is case-sensitive: "pad", "reflect" and "repeat" give 1, 2 and 3, and any other name
 * throws.
 */
fun parseGradientSpread(spread: String?): Int {
    if (spread == null) {
        throw NullPointerException("Name is null")
    }
    return when (spread) {
        "pad" -> 1
        "reflect" -> 2
        "repeat" -> 3
        else -> throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.GradientSpread.$spread")
    }
}

/**
 * Codes follow the listed order from 1 for "px" to 9 for "percent"; an unknown name throws
 * IllegalArgumentException.
 */
fun parseUnit(unitName: String?): Int {
    if (unitName == null) {
        throw NullPointerException("Name is null")
    }
    return when (unitName) {
        "px" -> 1
        "em" -> 2
        "ex" -> 3
        "in" -> 4
        "cm" -> 5
        "mm" -> 6
        "pt" -> 7
        "pc" -> 8
        "percent" -> 9
        else -> throw IllegalArgumentException("No enum constant com.caverock.androidsvg.SVG.Unit.$unitName")
    }
}
