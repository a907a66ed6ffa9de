/*
 * Fills an Activity from annotations through reflection. inject sets the content view, then
 * assigns ViewInjector fields from it and may make the activity their click listener, then copies
 * matching Intent extras into IntentInjector fields. The layout must come first, since
 * findViewById finds nothing before setContentView. When no layout id is annotated, the layout is
 * found by name in the app's R$layout class, which is looked up once and cached with its fields in
 * the shared instance.
 */
package com.gartelor.injector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Activity简易注入
 * 
 * 
 */
public class Injector {
    /**
     * One shared instance; getInstance keeps the Context passed on the first call and ignores
     * later ones.
     */
    private static Injector instance = null;
    private static final String ACTIVITY_SUFFIX = "Activity";//Activity结尾特征
    private Context ctx;
    /**
     * These cache the R$layout class and its fields after the first name lookup.
     */
    private Class<?> r_layout_class;
    private Field[] r_layout_fields;

    private Injector(Context ctx) {
        this.ctx = ctx;
    }

    public static Injector getInstance(Context ctx) {
        if (instance == null) {
            instance = new Injector(ctx);
        }
        return instance;
    }

    /**
     * 自动注入
     * 
     * @param activity
     */
    public void inject(Activity activity) throws InjectException {
        injectLayout(activity);
        injectView(activity);
        injectIntent(activity);
    }

    /**
     * 自动完成Intent注入
     * 
     * @param activity
     * @throws InjectException
     */
    public void injectIntent(Activity activity) throws InjectException {
        Bundle data = activity.getIntent().getExtras();
        if (data != null) { //避免Extra为空的情况
            Field[] fields = activity.getClass().getDeclaredFields();
            try {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(IntentInjector.class)) {
                        IntentInjector info = field.getAnnotation(IntentInjector.class);
                        if (data.containsKey(info.key())) { //避免key不存在的异常
                            Object value = data.get(info.key());
                            field.setAccessible(true);
                            // The extra's runtime type must fit the field's type; otherwise set
                            // throws IllegalArgumentException, rethrown as InjectException.
                            field.set(activity, value);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new InjectException(e);
            } catch (IllegalAccessException e) {
                throw new InjectException(e);
            }
        }
    }

    /**
     * 自动注入View
     * 
     * @param activity
     * @throws InjectException
     */
    public void injectView(Activity activity) throws InjectException {
        Field[] fields = activity.getClass().getDeclaredFields();
        // Checked once: listeners are attached only when the activity implements
        // View.OnClickListener, and only for fields whose click() is true.
        boolean isAssignable = View.OnClickListener.class.isAssignableFrom(activity.getClass());
        try {
            for (Field field : fields) {
                if (field.isAnnotationPresent(ViewInjector.class)) {
                    ViewInjector info = field.getAnnotation(ViewInjector.class);
                    field.setAccessible(true);
                    // Views come from the content view set by injectLayout, so this must run after
                    // it.
                    View view = activity.findViewById(info.id());
                    field.set(activity, view);
                    if (isAssignable && info.click()) {
                        view.setOnClickListener((View.OnClickListener) activity);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            throw new InjectException(e);
        } catch (IllegalAccessException e) {
            throw new InjectException(e);
        }
    }

    /**
     * 自动注入布局文件
     * 
     * @param activity
     * @throws InjectException
     */
    public void injectLayout(Activity activity) throws InjectException {
        LayoutInjector irLayout = activity.getClass().getAnnotation(LayoutInjector.class);
        if (irLayout != null && irLayout.id() != -1) {
            activity.setContentView(irLayout.id());
        } else {
            // Example: MainActivity becomes Main; replace drops every occurrence, so
            // ActivityListActivity becomes List.
            String className = activity.getClass().getSimpleName();
            try {
                if (className.indexOf(ACTIVITY_SUFFIX) != -1) {
                    className = className.replace(ACTIVITY_SUFFIX, "");
                }
                // A failed lookup throws here, and the catch below rewraps that and the -1 case
                // alike into an InjectException with the same message.
                int id = getLayoutIDByName(className);
                if (id == -1) {
                    throw new InjectException("注入布局文件时,查找布局文件失败");
                }
                activity.setContentView(id);
            } catch (Exception e) {
                throw new InjectException("注入布局文件时,查找布局文件失败", e);
            }
        }
    }

    /**
     * 通过Activity#Name找布局文件
     * 
     * @param name
     * @return
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     */
    private int getLayoutIDByName(String name) throws IllegalArgumentException, IllegalAccessException, ClassNotFoundException, NoSuchFieldException {
        // The R class is found from the Context's package name, and its layout holder is the
        // nested class named <package>.R$layout, compared ignoring case.
        if (r_layout_class == null) {
            String classRName = new StringBuilder(ctx.getPackageName()).append(".R").toString();
            String classRLayoutName = new StringBuilder(classRName).append("$layout").toString();
            Class<?> classR = Class.forName(classRName);
            Class<?>[] classRes = classR.getDeclaredClasses();
            for (Class<?> cls : classRes) {
                if (cls.getName().equalsIgnoreCase(classRLayoutName)) {
                    r_layout_class = cls;
                    break;
                }
            }
        }
        if (r_layout_fields == null) {
            r_layout_fields = r_layout_class.getDeclaredFields();
        }
        // Names are compared ignoring case, so Main matches a layout field named main; the first
        // match in declaration order wins.
        for (Field field : r_layout_fields) {
            if (field.getName().equalsIgnoreCase(name)) {
                // The field is static, so the object passed to getInt is not used.
                return field.getInt(r_layout_class);
            }
        }
        // No match throws rather than returning -1.
        throw new NoSuchFieldException();
    }

    /**
     * Wraps reflection and lookup failures from both injectors so callers handle one checked type.
     */
    public static class InjectException extends Exception {
        private static final long serialVersionUID = 1L;

        public InjectException(String msg) {
            super(msg);
        }

        public InjectException(String msg, Throwable e) {
            super(msg, e);
        }

        public InjectException(Throwable e) {
            super(e);
        }
    }

}
