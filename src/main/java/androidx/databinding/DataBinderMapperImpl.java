/*
 * Merged mapper that data binding consults, holding the app's own layout-to-binding mapper.
 */
package androidx.databinding;

/**
 * DataBindingUtil 使用的映射: 加入应用自己的映射
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new cn.obmerex.jdw.DataBinderMapperImpl());
    }
}
