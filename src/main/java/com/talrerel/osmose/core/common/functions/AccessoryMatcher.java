/*
 * A five-argument function whose match returns one result of type R.
 */
package com.talrerel.osmose.core.common.functions;

public interface AccessoryMatcher<A, B, C, D, E, R> {
    R match(A a, B b, C c, D d, E e);
}
