/*
 * A callback with three hooks: fragment values of type V, a U result, or a failure.
 */
package in.zeta.apollo.door;

public interface FragmentCallback<U, V> {
    void onFragment(V fragment);

    void onSuccess(U data);

    void onFailure(final Throwable e);
}
