package app.device

// Tạo delegate được đồng bộ hóa trên chính đối tượng này
fun <T> Any.synchronizedProperty(value: T) = SynchronizedProperty(this, value)
