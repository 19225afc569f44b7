package com.selnebex.adminposempresarial.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout text_view_holder, in the shape the data-binding compiler generates: the layout
 * is a single TextView (the root) with no variables and no expressions, so binding only clears
 * the dirty flag.
 */
public class TextViewHolderBindingImpl extends ViewDataBinding {

    @NonNull
    public final TextView mboundView0;

    /** Bit 0: everything must be bound again. */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TextViewHolderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (TextView) root;
        // The mapper has already matched the "layout/text_view_holder_0" tag; generated
        // bindings clear it once bound.
        this.mboundView0.setTag(null);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * The layout declares no variables, so no variable is accepted.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // No expressions in text_view_holder: nothing to set.
    }
}
