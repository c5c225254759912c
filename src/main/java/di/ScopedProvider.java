/*
 * InstanceProvider subtype that declares no members of its own.
 */
package di;

import inject.InstanceProvider;

public interface ScopedProvider extends InstanceProvider {
}
