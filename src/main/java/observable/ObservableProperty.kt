/*
 * Holds a single value for property delegation and lets subclasses veto a write in beforeChange or
 * react to it in afterChange.
 */
package observable

import kotlin.reflect.KProperty

abstract class ObservableProperty(private var value: Any?) : PropertyAccessor {

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        // A false from beforeChange leaves the stored value untouched and skips afterChange.
        if (!this.beforeChange(property, oldValue, value)) return

        this.value = value
        this.afterChange(property, oldValue, value)
    }

    open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?): Boolean {
        return true
    }

    abstract fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?)

    override fun toString(): String = "ObservableProperty(value=$value)"
}
