/*
 * Subclasses FileProvider with no overrides, giving the app its own provider class.
 */
package cn.obmerex.jdw.provider;

import androidx.core.content.FileProvider;

public class YKKDFileProvider extends FileProvider {
}
