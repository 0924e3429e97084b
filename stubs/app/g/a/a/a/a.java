// Stand-in for the newbie-guide library's entry point, under the obfuscated names that
// ArticleFragmentContent calls; the library is not served by any registry.
package g.a.a.a;

import androidx.fragment.app.Fragment;

public class a {

    /** Starts a guide for the fragment's activity. */
    public static g.a.a.a.b.a a(Fragment fragment) {
        return new g.a.a.a.b.a(fragment.requireActivity());
    }
}
