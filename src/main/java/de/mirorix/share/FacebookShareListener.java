package de.mirorix.share;

import android.os.Bundle;

/**
 * Every callback forwards to k; only the Bundle callback uses the no-argument overload.
 */
class FacebookShareListener extends com.b.a.a_2 {
    final FacebookShare owner;

    FacebookShareListener(FacebookShare owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.b.a.b_2 e) {
        com.b.a.k.a(e.getMessage());
    }

    @Override
    public void a() {
        // The cast fixes this call to the String overload of a.
        com.b.a.k.a((String) null);
    }

    @Override
    public void a(com.b.a.g f) {
        com.b.a.k.a(f.getMessage());
    }

    @Override
    public void a(Bundle values) {
        com.b.a.k.a();
    }
}
