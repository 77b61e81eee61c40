package com.ixtarel.sdk.utils.vectordrawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Shows a vector drawable in an ImageView and recolours its named paths and groups. The
 * platform's VectorDrawable finds a path by name only through getTargetByName, which it keeps for
 * its animations, so that is reached by reflection.
 */
public class VectorDrawableTinter {
    private final Drawable drawable;

    public VectorDrawableTinter(Context context, int drawableRes, ImageView imageView) {
        // mutate gives this drawable its own state, so recolouring leaves other users of the same
        // resource untouched.
        drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        imageView.setImageDrawable(drawable);
    }

    public Target forTarget(String name) throws ReflectiveOperationException {
        // getDeclaredMethod looks only on the runtime class itself. A subclass that does not
        // declare the method makes this throw NoSuchMethodException.
        Method find = drawable.getClass().getDeclaredMethod("getTargetByName", String.class);
        find.setAccessible(true);
        Object target = find.invoke(drawable, name);
        // An unknown name comes back as null and is reported as NoSuchFieldException carrying that
        // name.
        if (target == null) {
            throw new NoSuchFieldException(name);
        }
        return new Target(target);
    }

    /**
     * One named path of the vector.
     */
    public class Target {
        private final Object path;

        Target(Object path) {
            this.path = path;
        }

        public void setTint(int color) throws ReflectiveOperationException {
            call("setFillColor", int.class, color);
        }

        public void setAlpha(float alpha) throws ReflectiveOperationException {
            call("setFillAlpha", float.class, alpha);
        }

        /**
         * Text is drawn as outlined glyph paths, so its colour is their fill too.
         */
        public void setTextTint(int color) throws ReflectiveOperationException {
            call("setFillColor", int.class, color);
        }

        private void call(String name, Class<?> type, Object value) throws ReflectiveOperationException {
            Method method = path.getClass().getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(path, value);
            // invalidateSelf makes the ImageView redraw with the new colour or alpha.
            drawable.invalidateSelf();
        }
    }
}
