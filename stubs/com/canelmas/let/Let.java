// Stand-in for the runtime-permission library com.canelmas.let (not served). The library weaves an
// around advice into each method annotated @AskPermission; without weaving, such a method calls
// granted(..) first and runs its body only when that answers true. granted reads the method's
// @AskPermission, and when a permission is missing asks the system for it (or shows the source's
// rationale first, where the system says one should be shown) and keeps the method's closure.
// handle sorts the system's answer: all granted runs the kept closure; else it tells the source, a
// RuntimePermissionListener, of each refused permission: with a rationale (and a request to retry)
// where the system says one should be shown, else as denied.
package com.canelmas.let;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import org.aspectj.runtime.internal.AroundClosure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Let {
    private static final Map<Integer, AroundClosure> pending = new HashMap<>();
    private static int lastRequestCode;

    private Let() {
    }

    /**
     * Whether the source holds the permissions of its method's @AskPermission. If not, they are
     * asked for, and proceed (when given) runs once the system grants them all.
     */
    public static synchronized boolean granted(Object source, String method, AroundClosure proceed) {
        Activity activity = source instanceof Fragment ? ((Fragment) source).getActivity() : (Activity) source;
        List<String> missing = new ArrayList<>();
        List<String> rationale = new ArrayList<>();
        for (String permission : askedBy(source.getClass(), method).value()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (shouldShowRationale(source, permission)) {
                    rationale.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        lastRequestCode = lastRequestCode % 0xff + 1;
        pending.put(lastRequestCode, proceed);
        RuntimePermissionRequest request = new RuntimePermissionRequest(source, missing, lastRequestCode);
        if (!rationale.isEmpty() && source instanceof RuntimePermissionListener) {
            ((RuntimePermissionListener) source).onShowPermissionRationale(rationale, request);
        } else {
            request.retry();
        }
        return false;
    }

    private static AskPermission askedBy(Class<?> type, String method) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(AskPermission.class)) {
                    return m.getAnnotation(AskPermission.class);
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + "." + method + " has no @AskPermission");
    }

    private static boolean shouldShowRationale(Object source, String permission) {
        return source instanceof Fragment
                ? ((Fragment) source).shouldShowRequestPermissionRationale(permission)
                : ActivityCompat.shouldShowRequestPermissionRationale((Activity) source, permission);
    }

    public static void handle(Object source, int requestCode, String[] permissions, int[] grantResults) {
        if (!(source instanceof RuntimePermissionListener)) {
            return;
        }
        List<String> rationale = new ArrayList<>();
        List<DeniedPermission> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (shouldShowRationale(source, permissions[i])) {
                rationale.add(permissions[i]);
            } else {
                denied.add(new DeniedPermission());
            }
        }
        AroundClosure proceed;
        synchronized (Let.class) {
            // A rationale keeps the closure for the retry, which asks under the same request code.
            proceed = rationale.isEmpty() ? pending.remove(requestCode) : pending.get(requestCode);
        }
        if (rationale.isEmpty() && denied.isEmpty() && permissions.length > 0 && proceed != null) {
            try {
                proceed.run(new Object[0]);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
        RuntimePermissionListener listener = (RuntimePermissionListener) source;
        if (!rationale.isEmpty()) {
            listener.onShowPermissionRationale(rationale, new RuntimePermissionRequest(source, rationale, requestCode));
        }
        if (!denied.isEmpty()) {
            listener.onPermissionDenied(denied);
        }
    }
}
