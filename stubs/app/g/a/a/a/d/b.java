// Stand-in for the newbie-guide library's listener, under the obfuscated
// names that ArticleFragmentContent implements: a = shown, b = removed.
package g.a.a.a.d;

public interface b {

    void a(g.a.a.a.b.b controller);

    void b(g.a.a.a.b.b controller);
}
