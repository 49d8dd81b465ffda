// Stand-in for the host platform: finds classes of a package on the class path (folders and jars).
package kd.bos.stub.launcher;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ClassScanner {
    private ClassScanner() {
    }

    /** Names of the classes under the package (recursive), sorted. */
    public static List<String> classNames(String pkg) throws IOException {
        String path = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = ClassScanner.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if ("file".equals(url.getProtocol())) {
                walk(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), pkg, names);
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(path + "/") && n.endsWith(".class") && !n.contains("$")) {
                        names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return new ArrayList<>(names);
    }

    private static void walk(File dir, String pkg, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    /** Loads the class without initializing it; null when it cannot be loaded (e.g. left out of the build). */
    public static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ClassScanner.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
