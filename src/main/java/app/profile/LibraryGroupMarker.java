/*
 * Empty package-private marker interface, limited by RestrictTo to its library group.
 */
package app.profile;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface LibraryGroupMarker {
}
