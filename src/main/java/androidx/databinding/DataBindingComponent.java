package androidx.databinding;

/**
 * 没有自定义的 BindingAdapter, 接口为空
 */
public interface DataBindingComponent {
}
