// Stand-in for the desugar runtime's ThrowableExtension (Java 7 Throwable calls on old Android).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
