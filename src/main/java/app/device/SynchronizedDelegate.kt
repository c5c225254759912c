package app.device

// Tạo delegate được đồng bộ hóa trên chính đối tượng này
fun Any.synchronizedProperty(value: Any?) = SynchronizedProperty(this, value)
