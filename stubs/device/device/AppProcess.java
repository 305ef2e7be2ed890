package device;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * DEVICE STAND-IN (not part of the app): the end of the app's process, as when the system stops it.
 *
 * What the process registered with the system (location, NMEA and sensor listeners, broadcast receivers
 * registered at run time) is dropped, and the static state of the classes the app brings (the class path
 * entry its Application class comes from: its own code and the libraries built into it) is set back to
 * what a new process has: each class the old process initialised gets the non-final static fields a fresh
 * run of its static initialiser gives (a copy of the class, renamed with ASM, defined next to it). A field
 * whose fresh value is an object of the class itself (an eager singleton), and a class whose initialiser
 * needs private members of its nest, keep what they have.
 * Files, databases and preferences stay on the disk. Static final fields keep their objects (a new
 * process would make them anew; for the app these are caches and lookup tables).
 * The test host's own classes there (androidx.test, where Robolectric registers its instrumentation) stay.
 */
final class AppProcess {

    /** Restarts so far: each gives its copies names of their own. */
    private static int restarts;

    private AppProcess() {
    }

    /** Drops what the app's process registered with the system services (its NMEA listeners: all there are). */
    static void dropRegistrations(Application app) {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (LocationListener l : Shadows.shadowOf(location).getLocationUpdateListeners()) {
            if (isAppClass(app, l.getClass())) {
                location.removeUpdates(l);
            }
        }
        try {
            Field nmea = Shadows.shadowOf(location).getClass().getDeclaredField("nmeaMessageTransports");
            nmea.setAccessible(true);
            ((List<?>) nmea.get(Shadows.shadowOf(location))).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric keeps NMEA listeners elsewhere", e);
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (SensorEventListener l : Shadows.shadowOf(sensors).getListeners()) {
            if (isAppClass(app, l.getClass())) {
                sensors.unregisterListener(l);
            }
        }
        for (ShadowApplication.Wrapper w : new ArrayList<>(Shadows.shadowOf(app).getRegisteredReceivers())) {
            if (isAppClass(app, w.broadcastReceiver.getClass())) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    private static boolean isAppClass(Application app, Class<?> c) {
        URL root = codeRoot(app);
        URL url = c.getClassLoader() == null ? null : c.getClassLoader().getResource(classFile(c));
        return root != null && url != null && url.toString().startsWith(root.toString());
    }

    /** Sets the static state of the app's classes back to that of a new process; returns how many classes. */
    static int resetStatics(Application app) {
        URL rootUrl = codeRoot(app);
        if (rootUrl == null || !"file".equals(rootUrl.getProtocol())) {
            return 0;
        }
        ClassLoader loader = app.getClass().getClassLoader();
        sun.misc.Unsafe unsafe = unsafe();
        restarts++;
        int reset = 0;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(Paths.get(rootUrl.toURI()))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException("the app's classes cannot be read", e);
        }
        for (Path file : files) {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file);
            } catch (java.io.IOException e) {
                continue;
            }
            ClassReader reader = new ClassReader(bytes);
            String name = reader.getClassName().replace('/', '.');
            if ((reader.getAccess() & (Opcodes.ACC_INTERFACE | Opcodes.ACC_ENUM | Opcodes.ACC_MODULE)) != 0
                    || name.startsWith("androidx.test.") || !hasStaticState(reader)) {
                continue;
            }
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (Throwable e) {
                continue;
            }
            // a class the old process never initialised starts fresh anyway
            if (!unsafe.shouldBeInitialized(c) && reset(c, reader)) {
                reset++;
            }
        }
        return reset;
    }

    /** Whether the class file declares a static field that is not final. */
    private static boolean hasStaticState(ClassReader reader) {
        boolean[] found = new boolean[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                found[0] |= (access & Opcodes.ACC_STATIC) != 0 && (access & Opcodes.ACC_FINAL) == 0;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /** Runs a copy of the class's static initialiser and gives the class the values it made. */
    private static boolean reset(Class<?> c, ClassReader reader) {
        Class<?> fresh;
        try {
            // the copy under a name of its own, so that its code that uses its own type stays consistent
            String name = reader.getClassName();
            ClassWriter copy = new ClassWriter(0);
            reader.accept(new ClassRemapper(copy, new SimpleRemapper(name, name + "$$Fresh" + restarts)), 0);
            fresh = MethodHandles.privateLookupIn(c, MethodHandles.lookup()).defineClass(copy.toByteArray());
            Class.forName(fresh.getName(), true, c.getClassLoader());
        } catch (Throwable e) {
            debug("static state of " + c.getName() + " kept: " + e.toString().split("\n")[0]);
            return false;
        }
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            try {
                Field copy = fresh.getDeclaredField(f.getName());
                copy.setAccessible(true);
                Object value = copy.get(null);
                if (value != null && !f.getType().isPrimitive() && !f.getType().isInstance(value)) {
                    // an object of the copy's own class cannot go into the class
                    debug("static " + c.getName() + "." + f.getName() + " kept");
                    continue;
                }
                f.setAccessible(true);
                f.set(null, value);
            } catch (ReflectiveOperationException e) {
                debug("static " + c.getName() + "." + f.getName() + " kept: " + e);
            }
        }
        return true;
    }

    /** The class path entry the app's Application class comes from. */
    private static URL codeRoot(Application app) {
        String file = classFile(app.getClass());
        URL url = app.getClass().getClassLoader().getResource(file);
        if (url == null) {
            return null;
        }
        try {
            String s = url.toString();
            return new URL(s.substring(0, s.length() - file.length()));
        } catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    private static String classFile(Class<?> c) {
        return c.getName().replace('.', '/') + ".class";
    }

    private static sun.misc.Unsafe unsafe() {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            return (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void debug(String text) {
        if (System.getProperty("device.debug") != null) {
            System.out.println("(" + text + ")");
        }
    }
}
