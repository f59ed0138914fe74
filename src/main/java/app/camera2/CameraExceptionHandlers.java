/*
 * Wraps an ExceptionCallback so that the wrapped callback receives camera exceptions on the main
 * thread, either directly or by posting to a main-looper Handler.
 */
package app.camera2;

import android.os.Handler;
import android.os.Looper;

import lang.UnitValue;

import cameraerror.CameraException;

import callbacks.ExceptionCallback;

import callbacks.ZeroArgCallback;

import intrinsics.KotlinIntrinsics;

public abstract class CameraExceptionHandlers {

    /**
     * <p>Decorates a provided ExceptionCallback</p><p>for invocation on the main thread.</p>
     */
    public static final ExceptionCallback onMainThread(final ExceptionCallback callback) {
        KotlinIntrinsics.checkParameterIsNotNull(callback, "receiver$0");
        return (ExceptionCallback)(new ExceptionCallback() {
            public final void onCameraException(final CameraException cameraException) {
                KotlinIntrinsics.checkParameterIsNotNull(cameraException, "cameraException");
                Looper currentLooper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();
                // On the main thread the callback runs synchronously; from any other thread,
                // including one without a Looper where myLooper is null, it is posted to the main
                // looper and runs later.
                if (KotlinIntrinsics.areEqual(currentLooper, mainLooper)) {
                    callback.invoke(cameraException);
                } else {
                    // The anonymous ZeroArgCallback's invoke is passed as a method reference,
                    // which acts as the Runnable the Handler posts.
                    new Handler(mainLooper).post(new ZeroArgCallback() {
                        public final void runCallback() {
                            callback.invoke(cameraException);
                        }

                        @Override
                        public Object invoke() {
                            runCallback();
                            return UnitValue.INSTANCE;
                        }
                    }::invoke);
                }
            }

            // Generic entry point: it casts the argument to CameraException, so a value of another
            // type fails with ClassCastException, and it returns UnitValue.INSTANCE.
            @Override
            public Object invoke(Object value) {
                onCameraException((CameraException) value);
                return UnitValue.INSTANCE;
            }
        });
    }
}
