// Stands in for the support library's Fragment (com.android.support:support-fragment, not served).
// AndPermission 2.0.0-rc12 has overloads that take it, so javac needs the type to choose between them.
package android.support.v4.app;

/**
 * The body is empty here, unlike the support library's Fragment, which carries the whole fragment
 * lifecycle and API.
 */
public class Fragment {
}
