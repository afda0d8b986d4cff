package com.calsanex.libs.singular;

public final class R {
    private R() {
    }
}
