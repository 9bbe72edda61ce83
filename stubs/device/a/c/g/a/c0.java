/*
 * Stand-in for the support library's big-text notification style, under the shrunk name the
 * service uses (a.c.g.a.c0): a is the builder it applies to, b the big text.
 */
package a.c.g.a;

public class c0 {
    public d0 a;
    public CharSequence b;

    public c0(d0 builder) {
        a = builder;
        builder.m = this;
    }
}
