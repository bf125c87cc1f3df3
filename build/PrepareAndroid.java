/*
 * Turns the project's AAR dependencies into things a plain Maven build can use, then compiles and
 * links all Android resources into one resource APK. For each AAR found by list, main calls
 * unpackClasses, unpackRes and manifestPackage in turn, building up the library resource zips and
 * the extra R packages. After that loop it writes the stable ids file from the app's R.java and
 * links. Only then are the test config and keystore written. Each tool runs through run, which
 * stops the build on the first non-zero exit.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun) in generate-sources. Maven cannot put an AAR on a class path,
 * so this unpacks the AARs that dependency:copy-dependencies left in target/aar, compiles their
 * resources and the app's with Debian's aapt2, keeping the ids of the app's R.java, writes the
 * libraries' R classes, Robolectric's test_config.properties and the backend replacement's
 * keystore.
 *
 * Arguments: the project folder and the framework-res.apk to link against.
 */
public class PrepareAndroid {
    /**
     * Used in four places: as the prefix of each stable id, as the package left out of
     * --extra-packages, as the path of the generated R.java that is deleted, and as Robolectric's
     * custom package.
     */
    private static final String APP_PACKAGE = "com.sydeno.app.kunglin";

    public static void main(String[] args) throws Exception {
        // Expects exactly these two arguments in this order; with fewer, this throws
        // ArrayIndexOutOfBoundsException before any work is done.
        Path base = Path.of(args[0]);
        Path frameworkRes = Path.of(args[1]);
        Path target = base.resolve("target");
        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt);

        List<Path> libraryZips = new ArrayList<>();
        // A LinkedHashSet drops a package named by two AARs and keeps first-seen order, so the
        // --extra-packages list follows the sorted AAR file names.
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            unpackClasses(aar, target.resolve("classes"));
            // Only a trailing .aar is removed: "core-1.2.aar" becomes "core-1.2", which names both
            // its res folder and its compiled zip.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = target.resolve("aar-res").resolve(name);
            // An AAR without res/ entries gets no zip and adds no -R input.
            if (unpackRes(aar, res)) {
                Path zip = aapt.resolve(name + ".zip");
                // A zip left by an earlier run is reused, so a library is compiled once; deleting
                // target/aapt forces recompilation.
                if (!Files.exists(zip)) {
                    run("aapt2", "compile", "--dir", res.toString(), "-o", zip.toString());
                }
                libraryZips.add(zip);
            }
            String pkg = manifestPackage(aar);
            // The app's own package is left out because link already writes an R class for the
            // manifest package.
            if (pkg != null && !pkg.equals(APP_PACKAGE)) {
                packages.add(pkg);
            }
        }
        // The test scope's copy holds the main AARs too; only the test-only ones go to test-classes.
        for (Path aar : list(target.resolve("aar/test"))) {
            // Matched by file name alone: a test AAR with the same file name as a main one is
            // taken to be that AAR.
            if (!Files.exists(target.resolve("aar/main").resolve(aar.getFileName()))) {
                unpackClasses(aar, target.resolve("test-classes"));
            }
        }

        Path stableIds = aapt.resolve("stable-ids.txt");
        Files.writeString(stableIds, stableIds(base.resolve("src/main/java/com/sydeno/app/kunglin/R.java")));

        Path appZip = aapt.resolve("app.zip");
        // Unlike the library zips, the app's zip is always rebuilt, so edits under src/main/res
        // reach every link.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());

        // The --java folder receives one R.java per package: the manifest package plus each extra
        // package.
        Path rDir = target.resolve("generated-sources/r");
        List<String> link = new ArrayList<>(Arrays.asList("aapt2", "link",
                "-o", target.resolve("resources.ap_").toString(),
                "-I", frameworkRes.toString(),
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--java", rDir.toString(),
                "--stable-ids", stableIds.toString(),
                "--auto-add-overlay", "--no-version-vectors"));
        // The flag is added only when there is at least one package, since an empty value would
        // follow it otherwise.
        if (!packages.isEmpty()) {
            link.add("--extra-packages");
            link.add(String.join(":", packages));
        }
        // Libraries go first and the app last, because a later -R overlay takes precedence; the
        // app's resources win any name clash. --auto-add-overlay lets overlays also add resources
        // that no earlier input defines.
        for (Path zip : libraryZips) {
            link.add("-R");
            link.add(zip.toString());
        }
        link.add("-R");
        link.add(appZip.toString());
        run(link.toArray(new String[0]));
        // The app keeps its own R.java with its numbers; aapt2 gave the same ids to the ones it pins.
        Files.deleteIfExists(rDir.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"));

        // Written under test-classes so the file sits on the test class path as
        // com/android/tools/test_config.properties, the resource Robolectric reads.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");

        makeKeystore(base, target.resolve("backend.p12"));
    }

    /**
     * A missing folder yields an empty list instead of an exception. Sorting fixes the processing
     * order, and so which AAR's class or resource wins a clash.
     */
    private static List<Path> list(Path dir) throws IOException {
        List<Path> result = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (var stream = Files.list(dir)) {
                stream.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(result::add);
            }
        }
        return result;
    }

    /** Copies the classes of the AAR's classes.jar and libs/*.jar into the class folder. */
    private static void unpackClasses(Path aar, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only classes.jar and jars directly or indirectly under libs/ are opened;
                // everything else in the AAR is ignored.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        ZipEntry inner;
                        while ((inner = jar.getNextEntry()) != null) {
                            String innerName = inner.getName();
                            // module-info.class is skipped along with directories and non-class
                            // entries.
                            if (inner.isDirectory() || !innerName.endsWith(".class")
                                    || innerName.endsWith("module-info.class")) {
                                continue;
                            }
                            Path out = classes.resolve(innerName);
                            Files.createDirectories(out.getParent());
                            // Files.copy reads only the current inner entry from the
                            // ZipInputStream. REPLACE_EXISTING lets a class from a later-sorted
                            // AAR overwrite the same class from an earlier one.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** Unpacks res/ of the AAR; false when it has none. */
    private static boolean unpackRes(Path aar, Path dest) throws IOException {
        boolean any = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith("res/")) {
                    continue;
                }
                any = true;
                // The res/ prefix is stripped: "res/values/values.xml" lands at
                // dest/values/values.xml.
                Path out = dest.resolve(entry.getName().substring("res/".length()));
                // An existing file is kept, so the first copy wins and a rerun rewrites nothing.
                if (Files.exists(out)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out);
                }
            }
        }
        return any;
    }

    /**
     * Returns the first package="..." value found by a regex over the manifest text, or null when
     * the AAR has no AndroidManifest.xml or the attribute is absent.
     */
    private static String manifestPackage(Path aar) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            return m.find() ? m.group(1) : null;
        }
    }

    /** "package:type/name = 0x7f..." lines from the app's R.java, for aapt2 --stable-ids. */
    private static String stableIds(Path rJava) throws IOException {
        // Tracks the current nested class as the resource type and emits one line per int field
        // inside it. For example, "int app_name = 0x7f0b0001;" inside "class string {" gives
        // "<APP_PACKAGE>:string/app_name = 0x7f0b0001". Fields before the first nested class, with
        // type still null, are dropped. "int[]" styleable arrays do not match the field pattern
        // because "[" follows int.
        StringBuilder sb = new StringBuilder();
        String type = null;
        Pattern clazz = Pattern.compile("class (\\w+) \\{");
        Pattern field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = clazz.matcher(line);
            // The outer "class R {" line is skipped so it never becomes a type.
            if (c.find() && !c.group(1).equals("R")) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (type != null && f.find()) {
                sb.append(APP_PACKAGE).append(':').append(type).append('/').append(f.group(1))
                        .append(" = ").append(f.group(2)).append('\n');
            }
        }
        return sb.toString();
    }

    /** A self-signed key for the backend replacement's hosts (stubs/backend/hosts), made once. */
    private static void makeKeystore(Path base, Path keystore) throws Exception {
        // A keystore from an earlier run is kept; deleting target/backend.p12 makes a new key.
        if (Files.exists(keystore)) {
            return;
        }
        StringBuilder san = new StringBuilder();
        for (String line : Files.readAllLines(base.resolve("stubs/backend/hosts"))) {
            String[] parts = line.trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                // The comma goes only between entries, never before the first.
                san.append(san.length() == 0 ? "" : ",").append("dns:").append(parts[i]);
            }
        }
        run("keytool", "-genkeypair", "-keystore", keystore.toString(), "-storetype", "PKCS12",
                "-storepass", "changeit", "-keypass", "changeit", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend", "-ext", "SAN=" + san);
    }

    private static void run(String... command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output straight to the build log. waitFor blocks until exit,
        // and any non-zero code throws with the full command line.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
