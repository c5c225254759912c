package app.device

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Delegate thuộc tính, mọi lần đọc/ghi đều được đồng bộ hóa trên lock
class SynchronizedProperty<T>(
	private val lock: Any,
	private var value: T
) : ReadWriteProperty<Any?, T> {
	override fun getValue(thisRef: Any?, property: KProperty<*>): T {
		return synchronized(lock) { value }
	}

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
		synchronized(lock) { this.value = value }
	}
}
