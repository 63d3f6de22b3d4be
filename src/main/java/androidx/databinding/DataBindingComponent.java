package androidx.databinding;

/**
 * What the data binding compiler generates when no layout uses binding adapters: an empty
 * component, which DataBindingUtil and ViewDataBinding name in their signatures.
 */
public interface DataBindingComponent {
}
