package com.google.c.a.a.a.a;

/** Stand-in for the desugaring runtime's throwable helper under its renamed name: prints the stack trace. */
public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
