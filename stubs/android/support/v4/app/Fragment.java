// Compile-time stand-in: Glide 3.7.0's with(...) overloads name this support-library type.
package android.support.v4.app;

public class Fragment {
}
