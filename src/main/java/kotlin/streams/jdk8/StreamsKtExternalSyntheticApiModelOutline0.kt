/*
 * Forwards single calls to JDK types (UncheckedIOException, ClassValue, StringJoiner, StampedLock)
 * through static methods that share no state and need no call order.
 */
package kotlin.streams.jdk8

import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.StampedLock

object StreamsKtExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newUncheckedIOException(iOException: IOException): UncheckedIOException {
        return UncheckedIOException(iOException)
    }

    /**
     * ClassValue computes the value for a class on its first request and returns the cached value
     * afterwards.
     */
    @JvmStatic
    fun classValueGet(classValue: ClassValue<*>, cls: Class<*>): Any? {
        return classValue.get(cls)
    }

    @JvmStatic
    fun stringJoinerToString(stringJoiner: StringJoiner): String {
        return stringJoiner.toString()
    }

    /**
     * Arguments are delimiter, prefix and suffix, in that order.
     */
    @JvmStatic
    fun newStringJoiner(charSequence: CharSequence, charSequence2: CharSequence, charSequence3: CharSequence): StringJoiner {
        return StringJoiner(charSequence, charSequence2, charSequence3)
    }

    /**
     * Appends the second joiner's content, without its prefix and suffix, and returns the first
     * joiner.
     */
    @JvmStatic
    fun mergeStringJoiners(stringJoiner: StringJoiner, stringJoiner2: StringJoiner): StringJoiner {
        return stringJoiner.merge(stringJoiner2)
    }

    /**
     * The returned view does not support newCondition.
     */
    @JvmStatic
    fun asReadLock(stampedLock: StampedLock): Lock {
        return stampedLock.asReadLock()
    }

    @JvmStatic
    fun newStampedLock(): StampedLock {
        return StampedLock()
    }

    // Does nothing.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun asWriteLock(stampedLock: StampedLock): Lock {
        return stampedLock.asWriteLock()
    }
}
