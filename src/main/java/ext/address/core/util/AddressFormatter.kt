/*
 * Joins the non-empty parts of a located address, from country down to feature name, into one
 * string with no separators, dropping a part equal to the one just written.
 */
package ext.address.core.util

import com.zenreren.libcommon.model.JkAddress

/**
 * 把定位结果拼成一行可读地址, 如 "中国广东省深圳市南山区科技园路1号"
 */
object AddressFormatter {

    @JvmStatic
    fun format(address: JkAddress): String {
        // The order runs from the broadest area to the narrowest.
        val parts = listOf(
            address.countryName,
            address.adminArea,
            address.subAdminArea,
            address.locality,
            address.subLocality,
            address.thoroughfare,
            address.subThoroughfare,
            address.featureName
        )
        val result = StringBuilder()
        var last: String? = null
        for (part in parts) {
            // 直辖市的省和市同名, 门牌号和特征名也常相同, 重复的只写一次
            if (part.isNullOrEmpty() || part == last) {
                continue
            }
            result.append(part)
            last = part
        }
        return result.toString()
    }
}
