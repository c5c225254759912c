package logging

/** The log calls under this package's name: v1.Logger2. */
typealias Logger = v1.Logger2
