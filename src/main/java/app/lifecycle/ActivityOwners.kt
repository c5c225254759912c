package app.lifecycle

import androidx.lifecycle.Lifecycle

/** The lifecycle the tracker keeps for a plain Activity, moved by the activity's callbacks. */
class ActivityOwner : LifecycleOwnerBase(Lifecycle.State.INITIALIZED)

/** The lifecycle answered for an activity already finishing or destroyed. */
class DestroyedOwner : LifecycleOwnerBase(Lifecycle.State.DESTROYED)
