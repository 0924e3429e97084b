package cn.obmerex.jdw.model

import java.io.Serializable

/**
 * data class 数据类，包含属性的容器。默认生成有get方法、hashCode、equals
 */
data class ArtListUploadTipsModel(
                                  val show: Int = 0,
                                  val showDesc: String = "",
                                  ): Serializable
