/*
 * Base for list-item holders that build their own row view. create stores the context, inflates
 * the layout id named by the subclass's LayoutInjector annotation, fills each
 * ViewInjector-annotated field from that inflated view, then tags the view with the holder. The
 * steps must run in that order, because field lookup searches the inflated view.
 */
package com.gartelor.injector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gartelor.injector.Injector.InjectException;

import java.lang.reflect.Field;

/**
 * 自适配多布局时的ViewHolder
 * 
 * 
 */
public abstract class AutoViewHolder {
    protected Context context;
    private View convertView;

    public View getConvertView() {
        return convertView;
    }

    /**
     * 初始化创建
     * 
     * @param ctx
     * @throws InjectException
     */
    public void create(Context ctx) throws InjectException {
        this.context = ctx;
        injectLayout(ctx);
        injectView();
        // Tagging lets the holder be fetched back from the row view with getTag.
        convertView.setTag(this);
    }

    private void injectLayout(Context ctx) throws InjectException {
        LayoutInjector irLayout = this.getClass().getAnnotation(LayoutInjector.class);
        // Unlike Injector, there is no class-name fallback: a missing annotation or an id of -1
        // throws.
        if (irLayout != null && irLayout.id() != -1) {
            convertView = LayoutInflater.from(ctx).inflate(irLayout.id(), null);
        } else {
            throw new InjectException("注入布局文件时,布局资源不存在");
        }
    }

    /**
     * 自动注入View
     * 
     * @throws InjectException
     */
    private void injectView() throws InjectException {
        // Only fields declared on the concrete subclass are scanned, not inherited ones.
        Field[] fields = this.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                if (field.isAnnotationPresent(ViewInjector.class)) {
                    ViewInjector info = field.getAnnotation(ViewInjector.class);
                    field.setAccessible(true);
                    View view = convertView.findViewById(info.id());
                    field.set(this, view);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new InjectException(e);
        } catch (IllegalAccessException e) {
            throw new InjectException(e);
        }
    }

}
