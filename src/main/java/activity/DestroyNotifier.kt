package activity

/** A host whose destruction can be watched: an androidx lifecycle owner. */
typealias DestroyNotifier = androidx.lifecycle.LifecycleOwner
