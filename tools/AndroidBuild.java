/*
 * Prepares library classes, sources and compiled resources so that a plain Java build and
 * Robolectric tests can use them, running the steps in the order main sets. main stores the base
 * and build directories in static fields that every later method resolves against, so nothing else
 * works before it runs. unpackAar fills a map from each library's manifest package to its unpacked
 * res folder (or null), and runAapt turns that map into -S folders and the --extra-packages list.
 * The writers differ on purpose: deleteTree wipes, unzipClasses never overwrites and syncTree
 * leaves unchanged files alone.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by maven-antrun-plugin in generate-sources:
 * 1. links the sources that compile (src/main/java and stubs/libs, less the pom's notYetCompiled list) into target/src-in;
 * 2. unpacks the classes of every AAR into target/classes (test AARs into target/test-classes) and keeps their res/;
 *    AARs served only under AndroidX names are first converted back to support-library names (jetifier, reverse mode);
 * 3. runs Debian's aapt: R.java for the app and every library package, and target/resources.ap_ for Robolectric;
 * 4. writes com/android/tools/test_config.properties so that Robolectric finds the binary resources.
 * Arguments: basedir, build directory, framework-res.apk, notYetCompiled list.
 */
public class AndroidBuild {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[2]);
        Set<String> notYetCompiled = new TreeSet<>();
        // The fourth argument holds one path per line, relative to basedir and with forward
        // slashes, the form linkSources compares against. \R splits on any line break, including
        // Windows endings. Blank lines and surrounding spaces are dropped, and a missing argument
        // gives an empty set.
        for (String line : (args.length > 3 ? args[3] : "").split("\\R")) {
            if (!line.trim().isEmpty()) notYetCompiled.add(line.trim());
        }
        linkSources(notYetCompiled);

        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path aarRes = target.resolve("aar-res");
        // aar-res is emptied each run so that it holds only the resources of the AARs unpacked
        // now; classes and test-classes are not emptied.
        deleteTree(aarRes);
        Map<String, Path> libraryRes = new TreeMap<>();
        // list sorts the AARs, so when two carry the same class the alphabetically first file
        // wins, because unzipClasses skips paths that exist. Test AARs pass nulls: their classes
        // go to test-classes, but their resources and packages never reach aapt.
        for (Path aar : list(target.resolve("aars"))) unpackAar(aar, classes, aarRes, libraryRes);
        for (Path aar : list(target.resolve("aars-test"))) unpackAar(aar, testClasses, null, null);

        runAapt(frameworkRes, libraryRes);

        // Written after aapt because it names resources.ap_. Backslashes become slashes because
        // Properties.load treats a backslash as an escape, so C:\x\y would otherwise load as C:xy.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.write(config, ("android_resource_apk=" + target.resolve("resources.ap_").toString().replace("\\", "/") + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Symbolic links to every source file that is in the build. */
    static void linkSources(Set<String> notYetCompiled) throws IOException {
        Path srcIn = target.resolve("src-in");
        // src-in is relinked from nothing each run, so a source that was deleted or added to
        // notYetCompiled leaves no stale link.
        deleteTree(srcIn);
        // missing starts as the whole list and loses each entry when a matching file is found, so
        // whatever is left names no existing file. A duplicate line counts once because this is a
        // set.
        Set<String> missing = new TreeSet<>(notYetCompiled);
        for (String root : new String[]{"src/main/java", "stubs/libs"}) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // rel looks like src/main/java/a/B.java, with backslashes turned into slashes
                    // so that entries match on Windows too.
                    String rel = base.relativize(file).toString().replace('\\', '/');
                    if (missing.remove(rel)) continue;
                    // Under stubs/libs the first folder (the library name) is dropped, so
                    // stubs/libs/dtg/com/kaltura/dtg/ContentManager.java links as
                    // src-in/com/kaltura/dtg/ContentManager.java. If two roots give the same path,
                    // createSymbolicLink throws FileAlreadyExistsException.
                    Path from = dir.relativize(file), link = srcIn.resolve((root.equals("stubs/libs") ? from.subpath(1, from.getNameCount()) : from).toString()); // each stubs/libs/<lib> is a source root
                    Files.createDirectories(link.getParent());
                    // A link points at the real file, so edits show at once; a source that is
                    // added or deleted needs a rerun.
                    Files.createSymbolicLink(link, file);
                }
            }
        }
        // Checked only after both roots are walked, since an entry may name a file under either
        // one.
        if (!missing.isEmpty()) throw new IllegalStateException("notYetCompiled names files that don't exist: " + missing);
        System.out.println("[android] sources in the build linked; not yet compiled: " + notYetCompiled.size());
    }

    static void unpackAar(Path aar, Path classesDir, Path aarRes, Map<String, Path> libraryRes) throws Exception {
        // The file name without .aar names the work and res folders, so two AARs must not share a
        // file name.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        boolean androidx = aarRes != null && (name.startsWith("androidx.") || name.startsWith("ru.tinkoff."));
        Path work = target.resolve("aar-work").resolve(name);
        // Emptied first, so jars left from an earlier run of the same AAR are never reused and
        // Files.copy finds no existing target.
        deleteTree(work);
        Files.createDirectories(work);
        String manifestPackage = null;
        boolean hasRes = false;
        List<Path> jars = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // Jar paths are flattened, e.g. libs/a.jar is saved as libs_a.jar, so all jars
                    // sit directly in the work folder. Files.copy reads only the current zip
                    // entry.
                    Path jar = work.resolve(n.replace('/', '_'));
                    Files.copy(zip, jar);
                    jars.add(jar);
                } else if (n.equals("AndroidManifest.xml")) {
                    String text = new String(readAll(zip), StandardCharsets.UTF_8);
                    // Works on text because an AAR's manifest is plain XML; the first
                    // package="..." in the file is taken.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    if (m.find()) manifestPackage = m.group(1);
                } else if (n.startsWith("res/") && aarRes != null) {
                    byte[] data = readAll(zip);
                    // Only XML resources are rewritten, by plain prefix replacement, so that
                    // layouts naming AndroidX widgets point at the support classes the converted
                    // jars now hold.
                    if (androidx && n.endsWith(".xml")) data = supportNames(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = aarRes.resolve(name).resolve(n);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                    hasRes = true;
                }
            }
        }
        for (Path jar : jars) {
            if (androidx) jar = dejetify(jar);
            unzipClasses(jar, classesDir);
        }
        // Mapped after the jars so that the R class lands where support-library code looks for it,
        // e.g. androidx.leanback becomes android.support.v17.leanback.
        if (androidx && manifestPackage != null) manifestPackage = supportPackage(manifestPackage);
        if (libraryRes != null && manifestPackage != null) {
            // A manifest without a package attribute gives no entry and therefore no R class. A
            // library without res still gets an entry with a null folder, which later means an R
            // class but no -S folder. A later AAR with the same package replaces the earlier
            // entry.
            libraryRes.put(manifestPackage, hasRes ? aarRes.resolve(name).resolve("res") : null);
        }
    }

    /** The support-library R package of a library served under an AndroidX name. */
    static String supportPackage(String pkg) {
        // Only these two packages are mapped; any other package is returned unchanged.
        switch (pkg) {
            case "androidx.leanback": return "android.support.v17.leanback";
            case "androidx.mediarouter": return "android.support.v7.mediarouter";
            default: return pkg;
        }
    }

    /**
     * Applied in this order by String.replace, each pair working on the output of the previous
     * one. Both the recyclerview and appcompat widget prefixes map to android.support.v7.widget.
     */
    static final String[][] RES_NAMES = {
            {"androidx.leanback.", "android.support.v17.leanback."},
            {"androidx.mediarouter.app.", "android.support.v7.app."},
            {"androidx.mediarouter.media.", "android.support.v7.media."},
            {"androidx.recyclerview.widget.", "android.support.v7.widget."},
            {"androidx.appcompat.widget.", "android.support.v7.widget."},
            {"androidx.core.widget.", "android.support.v4.widget."},
            {"androidx.viewpager.widget.", "android.support.v4.view."},
    };

    static String supportNames(String xml) {
        // For example, androidx.recyclerview.widget.RecyclerView becomes
        // android.support.v7.widget.RecyclerView wherever it occurs in the text, comments and
        // attribute values included.
        for (String[] r : RES_NAMES) xml = xml.replace(r[0], r[1]);
        return xml;
    }

    /** classes.jar with AndroidX names turned back into support-library names. */
    static Path dejetify(Path jar) throws Exception {
        // ViewPager2 has no support-library form: hide it from jetifier under a same-length name, then restore it.
        byte[] from = "androidx/viewpager2/".getBytes(StandardCharsets.UTF_8), to = "androidq/viewpager2/".getBytes(StandardCharsets.UTF_8);
        // in- is the copy handed to jetifier with the hidden ViewPager2 paths, support- is
        // jetifier's output and restored- is that output with the paths put back. The jar it was
        // given is never changed.
        Path in = jar.resolveSibling("in-" + jar.getFileName()), out = jar.resolveSibling("support-" + jar.getFileName());
        rewriteJar(jar, in, from, to);
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                true, true, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(in.toFile(), out.toFile())), true, false);
        Path restored = jar.resolveSibling("restored-" + jar.getFileName());
        // Swapping the arrays turns androidq/viewpager2/ back into androidx/viewpager2/ in both
        // class bytes and entry names.
        rewriteJar(out, restored, to, from);
        return restored;
    }

    static void rewriteJar(Path in, Path out, byte[] from, byte[] to) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                // Entries under META-INF ending in .version are left out of the copy.
                if (n.startsWith("META-INF/") && n.endsWith(".version")) continue;
                // The swap runs over the raw bytes of every file entry, so it also reaches class
                // names stored in class files. It only keeps them valid because both strings have
                // the same length, so UTF-8 length fields stay correct.
                byte[] data = e.isDirectory() ? new byte[0] : replaceBytes(readAll(zin), from, to);
                // Entry names are rewritten too, so androidx/viewpager2/A.class is stored as
                // androidq/viewpager2/A.class and stays in step with the references inside other
                // classes.
                zout.putNextEntry(new ZipEntry(new String(replaceBytes(n.getBytes(StandardCharsets.UTF_8), from, to), StandardCharsets.UTF_8)));
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    /**
     * Works in place and returns the same array. to must be as long as from: a longer one can
     * overrun the array, and a shorter one leaves old bytes behind. Example: with from "ab" and to
     * "cd", "aab" fails at i=0, matches at i=1 and becomes "acd".
     */
    static byte[] replaceBytes(byte[] data, byte[] from, byte[] to) {
        outer:
        for (int i = 0; i + from.length <= data.length; i++) {
            for (int j = 0; j < from.length; j++) if (data[i + j] != from[j]) continue outer;
            System.arraycopy(to, 0, data, i, to.length);
        }
        return data;
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips the jar manifest, any module-info.class and signature files placed
                // directly under META-INF, such as META-INF/X.SF or META-INF/X.RSA.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path out = dir.resolve(n);
                // The first copy of a path wins: anything already in the folder, whether from an
                // earlier jar or an earlier run, is kept.
                if (Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out);
            }
        }
    }

    static void runAapt(Path frameworkRes, Map<String, Path> libraryRes) throws Exception {
        Path r = target.resolve("generated-sources/r"), fresh = target.resolve("r-fresh");
        deleteTree(fresh);
        Files.createDirectories(fresh);
        // -m creates package folders under -J, -f overwrites resources.ap_, and --auto-add-overlay
        // lets a later -S folder add resources that earlier ones lack instead of failing.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(),
                "-J", fresh.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Path appRes = base.resolve("src/main/res");
        // App resources come first, and aapt gives precedence to the first -S folder holding a
        // resource, so the app's resource overrides a library's resource of the same name.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // Libraries follow in package-name order (TreeMap); those with a null folder add no -S
        // here but still get an R class through --extra-packages.
        for (Path res : libraryRes.values()) if (res != null) { cmd.add("-S"); cmd.add(res.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.add("--extra-packages");
        // aapt writes the same R class again under each listed package, e.g.
        // android.support.v7.mediarouter.R beside the app's R, so library code compiled against
        // its own R finds its ids.
        cmd.add(String.join(":", libraryRes.keySet()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to the build log. On failure the build stops before
        // generated-sources/r is touched, because the sync comes later.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The first commit holds tv/vhx/Manifest.java, the class aapt makes for the manifest's custom permissions.
        Files.deleteIfExists(fresh.resolve("tv/vhx/Manifest.java"));
        syncTree(fresh, r);
        System.out.println("[android] aapt: R for the app and " + libraryRes.size() + " library packages");
    }

    /** Makes dir hold what fresh holds, leaving unchanged files untouched so that javac sees them up to date. */
    static void syncTree(Path fresh, Path dir) throws IOException {
        Set<Path> keep = new HashSet<>();
        try (Stream<Path> s = Files.walk(fresh)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = dir.resolve(fresh.relativize(f).toString());
                keep.add(out);
                if (Files.exists(out) && Arrays.equals(Files.readAllBytes(f), Files.readAllBytes(out))) continue;
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Any file in dir that fresh lacks is deleted, e.g. the R of a library no longer
                // among the AARs. Folders are left in place, even when they end up empty.
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) if (!keep.contains(f)) Files.delete(f);
            }
        }
        deleteTree(fresh);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> s = Files.list(dir)) {
            // Only .aar files are returned, sorted by path so that unpacking order, and with it
            // which duplicate class wins, is the same on every run. A missing folder gives an
            // empty list.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        // On a ZipInputStream, read returns -1 at the end of the current entry, so this reads one
        // entry, not the whole archive.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent, so each folder is empty when
            // it is deleted. Files.walk does not follow links, so the links in src-in are deleted
            // and their target sources remain.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
