/*
 * Gives the path of a share folder under the app's private files directory, recomputed on each
 * read.
 */
package app.common.base.util

import com.zenreren.libcommon.AppGlobals
import java.io.File

object ShareConfig {

    // 分享图片的保存目录
    val savePath: String
        get() = File(AppGlobals.getApplication().filesDir, "share").path
}
