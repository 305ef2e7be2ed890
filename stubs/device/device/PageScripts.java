/*
 * Runs a shown page's scripts in Rhino, with window as the global scope; the constructor gives it
 * document.getElementById before any run or click. Each call enters and exits its own Rhino
 * context. Elements are looked up by id once and cached. A form field's value and checked read and
 * write the page's typed and checked state. A window name the app registered as a JavaScript
 * interface gives a Bridge, whose annotated methods are invoked by reflection.
 */
package device;

import android.webkit.JavascriptInterface;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DEVICE STAND-IN (not part of the app): the JavaScript engine of the phone's web view (Rhino, interpreted)
 * for one shown page. Its DOM is small, only what the pages' and the app's scripts use: document.getElementById,
 * an element's id, tagName, style, value and checked (a form field's value and checked are the page's, the ones
 * the user types and taps, see DeviceWebView), and window with the objects the app added by
 * addJavascriptInterface (their @JavascriptInterface methods, called on the thread that runs the script).
 */
final class PageScripts {

    private static final Pattern TAG = Pattern.compile("(?is)<([a-z][a-z0-9]*)\\b[^>]*>");

    private final DeviceWebView web;
    private final DeviceWebView.Page page;
    private final Window window = new Window();
    private final Map<String, Element> elements = new HashMap<>();

    PageScripts(DeviceWebView web, DeviceWebView.Page page) {
        this.web = web;
        this.page = page;
        Context cx = enter();
        try {
            cx.initStandardObjects(window);
            ScriptableObject document = (ScriptableObject) cx.newObject(window);
            BaseFunction byId = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    return args.length > 0 ? element(Context.toString(args[0])) : null;
                }
            };
            ScriptRuntime.setFunctionProtoAndParent(byId, window);
            document.defineProperty("getElementById", byId, ScriptableObject.READONLY);
            window.defineProperty("document", document, ScriptableObject.READONLY);
            window.defineProperty("window", window, ScriptableObject.READONLY);
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        // Rhino's ES6 mode lacks much of the newer JavaScript that the phone's Chromium-based web
        // view runs, so a page using it can fail here but not on a phone.
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** Runs a script; its value as evaluateJavascript hands it on (JSON, "null" for none), or null when it failed. */
    String run(String script, String source) {
        Context cx = enter();
        try {
            Object value = cx.evaluateString(window, script, source, 1, null);
            Object json = value == null || value instanceof Undefined ? null : NativeJSON.stringify(cx, window, value, null, null);
            return json instanceof String ? (String) json : "null";
        } catch (RhinoException e) {
            System.out.println("(script error in " + page.url + ": " + e.getMessage() + ")");
            return null;
        } finally {
            Context.exit();
        }
    }

    /** Runs the onclick handler of an element (its tag); false when the handler cancels the click. */
    boolean click(String tag) {
        String handler = DeviceWebView.attr(tag, "onclick", null);
        if (handler == null) {
            return true;
        }
        Context cx = enter();
        try {
            Function f = cx.compileFunction(window, "function onclick(event) {\n" + handler + "\n}", page.url, 1, null);
            // The event argument is null here, unlike a browser, which passes an Event object to
            // an inline handler.
            Object result = f.call(cx, window, new Element(tag), new Object[] {null});
            return !Boolean.FALSE.equals(result);
        } catch (RhinoException e) {
            System.out.println("(script error in " + page.url + ": " + e.getMessage() + ")");
            return true;
        } finally {
            Context.exit();
        }
    }

    /** The element with this id, the same object each time (what a script sets on it stays), or null. */
    private Element element(String id) {
        if (elements.containsKey(id)) {
            return elements.get(id);
        }
        String tag = DeviceWebView.field(page, id);
        if (tag == null) {
            Matcher m = TAG.matcher(page.html);
            while (m.find() && tag == null) {
                if (id.equals(DeviceWebView.attr(m.group(), "id", null))) {
                    tag = m.group();
                }
            }
        }
        Element element = tag == null ? null : new Element(tag);
        elements.put(id, element);
        return element;
    }

    /** An element of the page; a form field's value and checked are the page's state of that field. */
    private final class Element extends ScriptableObject {
        private final String tag;
        private final boolean field;

        Element(String tag) {
            this.tag = tag;
            this.field = tag.matches("(?is)<(input|select|textarea)\\b.*");
            setParentScope(window);
            setPrototype(ScriptableObject.getObjectPrototype(window));
            defineProperty("id", DeviceWebView.attr(tag, "id", ""), READONLY);
            defineProperty("tagName", tag.replaceFirst("(?s)^<([A-Za-z0-9]+).*", "$1").toUpperCase(), READONLY);
            Context cx = Context.getCurrentContext();
            defineProperty("style", cx.newObject(window), READONLY);
        }

        @Override
        public String getClassName() {
            return "HTMLElement";
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return (field && (name.equals("value") || name.equals("checked"))) || super.has(name, start);
        }

        @Override
        public Object get(String name, Scriptable start) {
            if (field && name.equals("value")) {
                return DeviceWebView.value(page, tag);
            }
            if (field && name.equals("checked")) {
                return DeviceWebView.checked(page, tag);
            }
            return super.get(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (field && name.equals("value")) {
                page.typed.put(DeviceWebView.key(tag), value == null || value instanceof Undefined ? "" : Context.toString(value));
            } else if (field && name.equals("checked")) {
                page.checked.put(DeviceWebView.key(tag), Context.toBoolean(value));
            } else {
                super.put(name, start, value);
            }
        }
    }

    /** The global object: window, with the app's JavaScript interfaces by their names. */
    private final class Window extends ScriptableObject {
        private final Map<String, Bridge> bridges = new HashMap<>();

        @Override
        public String getClassName() {
            return "Window";
        }

        @Override
        public boolean has(String name, Scriptable start) {
            return super.has(name, start) || web.getJavascriptInterface(name) != null;
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object value = super.get(name, start);
            Object object = value == NOT_FOUND ? web.getJavascriptInterface(name) : null;
            if (object == null) {
                return value;
            }
            Bridge bridge = bridges.get(name);
            if (bridge == null || bridge.object != object) {
                bridge = new Bridge(object);
                bridges.put(name, bridge);
            }
            return bridge;
        }
    }

    /** An object of addJavascriptInterface: its @JavascriptInterface methods, arguments converted as the phone does. */
    private final class Bridge extends ScriptableObject {
        final Object object;

        Bridge(Object object) {
            this.object = object;
            setParentScope(window);
            setPrototype(ScriptableObject.getObjectPrototype(window));
        }

        @Override
        public String getClassName() {
            return "JavaBridge";
        }

        @Override
        public Object get(String name, Scriptable start) {
            for (Method m : object.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    BaseFunction method = new BaseFunction() {
                        @Override
                        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                            return invoke(name, args);
                        }
                    };
                    ScriptRuntime.setFunctionProtoAndParent(method, window);
                    return method;
                }
            }
            return super.get(name, start);
        }

        private Object invoke(String name, Object[] args) {
            for (Method m : object.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                        && m.getParameterTypes().length == args.length) {
                    Object[] params = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        params[i] = convert(args[i], m.getParameterTypes()[i]);
                    }
                    try {
                        // The method runs on the thread calling the script, whereas Android's web
                        // view calls interface methods on a private background thread of its own.
                        Object result = m.invoke(object, params);
                        return result == null ? (m.getReturnType() == void.class ? Undefined.instance : null) : Context.javaToJS(result, window);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw Context.throwAsScriptRuntimeEx(e.getCause());
                    }
                }
            }
            throw Context.reportRuntimeError("Method not found");
        }

        /** A JavaScript value for a Java parameter: a String gets "true"/"false", numbers as text, "undefined". */
        private Object convert(Object arg, Class<?> type) {
            if (type == String.class) {
                return arg == null ? null : arg instanceof Undefined ? "undefined" : Context.toString(arg);
            }
            if (type == boolean.class || type == Boolean.class) {
                return Context.toBoolean(arg);
            }
            if (type == int.class || type == Integer.class) {
                return (int) Context.toNumber(arg);
            }
            if (type == long.class || type == Long.class) {
                return (long) Context.toNumber(arg);
            }
            if (type == double.class || type == Double.class) {
                return Context.toNumber(arg);
            }
            if (type == float.class || type == Float.class) {
                return (float) Context.toNumber(arg);
            }
            return null;
        }
    }
}
