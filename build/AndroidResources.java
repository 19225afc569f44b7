// Build step (run by exec-maven-plugin at generate-sources): unpacks the AARs that maven-dependency-plugin copied to
// target/aars, links the app's and the libraries' resources with Debian's aapt into target/resources.ap_ and R, writes
// each library's R class from its R.txt with the app's ids, and points Robolectric at the binary resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidResources {
    static final String APP_PACKAGE = "com.selnebex.adminposempresarial";
    // R classes that the first commit holds itself, built as they stand
    static final Set<String> OWN_R = Set.of(APP_PACKAGE, "androidx.viewpager", "com.github.barteksc");
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project folder, made absolute so the paths passed to aapt and written
        // into the properties file do not depend on the working directory.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path work = target.resolve("aar-unpacked");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path testLibraries = target.resolve("aar-test-classes"); // on the test class path (pom), out of the test scan
        Path gen = target.resolve("generated-sources/r");
        // Both output folders are wiped before unpacking, so files from an AAR that is gone cannot
        // carry over into this run.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);

        Map<String, Path> libraries = new TreeMap<>(); // package -> unpacked folder
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) {
            ds.forEach(aars::add);
        }
        Collections.sort(aars);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            // Test-support AARs only add classes, to their own folder; they are never put in
            // libraries, so their resources are not linked and no R is written for them.
            boolean test = name.startsWith("androidx.test");
            unpackAar(aar, dir, test ? testLibraries : classes);
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest) && !test) {
                // The first package attribute in the manifest keys the library; if two AARs
                // declare the same package, the later one in sorted file order replaces the
                // earlier in the map.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) libraries.put(m.group(1), dir);
            }
        }

        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt);
        Path manifest = aapt.resolve("AndroidManifest.xml");
        // The copy given to aapt has the ${applicationId} placeholder replaced with the app
        // package, so aapt sees a literal name.
        Files.writeString(manifest, Files.readString(base.resolve("src/main/AndroidManifest.xml"))
                .replace("${applicationId}", APP_PACKAGE));
        // -m with -J writes the app's R.java under gen in folders named after its package; -I
        // links against the framework resources; --auto-add-overlay lets the library -S folders
        // add resources the app folder does not have.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", base.resolve("src/main/res").toString()));
        for (Path dir : libraries.values()) {
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", aapt.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> appSymbols = new HashMap<>();
        // Each R.txt line has four space-separated fields, e.g. "int string title 0x7f0c0042"; the
        // app table is keyed by class and name ("string title") and keeps the whole line. The
        // limit of four keeps a styleable array value such as "{ 0x7f010001, 0x7f010002 }" whole
        // in the last field.
        for (String line : Files.readAllLines(aapt.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appSymbols.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            Path rtxt = lib.getValue().resolve("R.txt");
            // Skipping OWN_R keeps generated classes from clashing with the R classes of the same
            // packages compiled from the sources; a library without R.txt has nothing to map.
            if (OWN_R.contains(lib.getKey()) || !Files.exists(rtxt)) continue;
            writeLibraryR(lib.getKey(), Files.readAllLines(rtxt), appSymbols, gen);
        }

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The test runtime reads these keys to find the linked resource package, the manifest copy
        // given to aapt and the app package; the assets key is written only when the folder
        // exists.
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : ""));
    }

    /**
     * Writes a library's R.java with only the symbols the app's table also holds, each taking the
     * app's declared type and value, so library code uses the ids of the linked resources. For
     * example the library line "int string title 0x7f0b0001" and the app line "int string title
     * 0x7f0c0042" give "public static final int title = 0x7f0c0042;" in class string. Lines with
     * fewer than four fields and symbols the app lacks are dropped, and the nested classes come
     * out sorted by type.
     */
    static void writeLibraryR(String pkg, List<String> symbols, Map<String, String> app, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : symbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String appLine = app.get(f[1] + " " + f[2]);
            if (appLine == null) continue;
            String[] a = appLine.split(" ", 4);
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static final ").append(a[0]).append(' ').append(a[2]).append(" = ")
                    .append(a[3]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n")
                .append(body).append("  }\n"));
        src.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.toString());
    }

    // classes.jar and libs/*.jar go into the class folder; res, R.txt and the manifest into the work folder
    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            // getNextEntry positions the stream on one entry and readAllBytes then reads only to
            // that entry's end; entries other than jars, res files, R.txt and the manifest are
            // ignored.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip.readAllBytes(), classes);
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.readAllBytes();
                    if (n.startsWith("res/") && n.endsWith(".xml")) {
                        data = patch(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
    }

    static void unpackJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, zip.readAllBytes());
            }
        }
    }

    static final Pattern FORMAT = Pattern.compile("%[sd]");
    static final Pattern STRING = Pattern.compile("<string name=\"([^\"]+)\">([^<]*)</string>");

    // what Debian's aapt 1 rejects in newer library resources
    static String patch(String name, String xml) {
        if (name.startsWith("res/values")) {
            // In values files an <id name=.../> element becomes the equivalent <item type="id"
            // .../>, and format attributes are dropped from attr elements naming android:
            // attributes, whichever order the two attributes are in.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            Matcher m = STRING.matcher(xml);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int count = 0;
                // Strings with two or more unpositioned %s or %d get formatted="false" so aapt
                // accepts them: "%s de %d" counts 2 and is marked, while "%s" counts 1 and keeps
                // its matched text.
                for (Matcher f = FORMAT.matcher(m.group(2)); f.find(); ) count++;
                String rep = count > 1
                        ? "<string name=\"" + m.group(1) + "\" formatted=\"false\">" + m.group(2) + "</string>"
                        : m.group();
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        // In other resource folders, such as layouts, every "@id/ reference becomes "@+id/, which
        // declares the id when no values file does.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse path order visits children before their parent, so each directory is already
            // empty when it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
