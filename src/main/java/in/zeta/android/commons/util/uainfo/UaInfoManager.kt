/*
 * Subclasses supply a subject that emits the generated UAInfo values.
 */
package `in`.zeta.android.commons.util.uainfo

import io.reactivex.subjects.PublishSubject

internal abstract class UaInfoManager {
    abstract fun generateUAInfo(): PublishSubject<UAInfo>
}
