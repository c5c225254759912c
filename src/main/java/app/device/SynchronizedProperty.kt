package app.device

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Delegate thuộc tính, mọi lần đọc/ghi đều được đồng bộ hóa trên lock
class SynchronizedProperty(
	private val lock: Any,
	private var value: Any?
) : ReadWriteProperty<Any?, Any?> {
	override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
		return synchronized(lock) { value }
	}

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
		synchronized(lock) { this.value = value }
	}
}
