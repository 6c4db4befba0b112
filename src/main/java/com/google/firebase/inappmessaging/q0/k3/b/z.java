/*
 * Creates j2.a_2 instances through a static factory, and the constructor ignores its raw store
 * argument.
 */
package com.google.firebase.inappmessaging.q0.k3.b;

import com.google.firebase.inappmessaging.q0.j2;

final class z implements j2.a_2 {
    private z(g.d.g_2 rawStore) {
    }

    public static j2.a_2 a(g.d.g_2 rawStore) {
        return new z(rawStore);
    }
}
