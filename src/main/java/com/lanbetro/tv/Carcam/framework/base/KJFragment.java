package com.lanbetro.tv.Carcam.framework.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * A fragment that inflates its layout through {@link #inflaterView}, sets each {@link BindView}
 * field to the view of that id (null when the layout lacks it), then calls {@link #initData()}
 * and {@link #initPop()}.
 */
public abstract class KJFragment extends Fragment {

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflaterView(inflater, container, savedInstanceState);
        for (Class<?> c = getClass(); c != null && c != KJFragment.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                BindView bind = f.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(this, root.findViewById(bind.id()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot bind " + f, e);
                }
            }
        }
        initData();
        initPop();
        return root;
    }

    /** Hook run once the views are bound; subclasses set up their content here. */
    protected void initData() {
    }

    /** Hook run after initData; subclasses build their popups here. */
    protected void initPop() {
    }
}
