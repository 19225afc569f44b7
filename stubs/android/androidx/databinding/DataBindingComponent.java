// Stand-in for the androidx.databinding runtime (databinding-runtime is not served): the type the generated mapper names.
package androidx.databinding;

public interface DataBindingComponent {
}
