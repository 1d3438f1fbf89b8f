/*
 * Clears the outputs, copies the app's assets into target/assets, then goes through the AARs in
 * target/aars in sorted order. For each one it unpacks the AAR, merges its assets, mends its res
 * folder and adds that folder as one more -S to a single aapt command, and it remembers each
 * library's R.txt under its manifest package. Only after aapt exits with 0 does it read the app's
 * target/R.txt and hand those symbols to writeR for each library. The order matters: aapt needs
 * the mended resources and merged assets, and writeR needs the R.txt that aapt writes.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom: unpacks each library AAR, mends the resources that Debian's aapt v1
 * refuses, links all resources and assets with aapt into R.java and a resources apk, and writes each
 * library's R class from its R.txt with the app's final ids.
 *
 * Usage: java build/AndroidResources.java BASEDIR
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        Path gen = target.resolve("generated-sources/r");
        // Starting from empty drops leftovers of earlier runs, such as assets or an R.java of a
        // library that is gone.
        deleteTree(aarDir);
        deleteTree(gen);
        deleteTree(target.resolve("assets"));
        Files.createDirectories(gen);
        // The app's assets go in first and each library's are copied over them with
        // REPLACE_EXISTING, so a library file with the same path wins, and among libraries the
        // later one in sorted order wins.
        copyTree(base.resolve("src/main/assets"), target.resolve("assets"));

        // In aapt's -S order the first match wins, so app resources override stubs and both
        // override library resources added below; --auto-add-overlay lets later folders add
        // resources the earlier ones lack.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-A", target.resolve("assets").toString(),
                "-J", gen.toString(), "--output-text-symbols", target.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", base.resolve("stubs/res").toString()));
        // The TreeMap orders the writes by package; a second library with the same package
        // replaces the first one's R.txt.
        Map<String, Path> libraries = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // For example, foo-1.0.aar is unpacked into target/aar/foo-1.0.
            Path dir = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(aar, dir);
            copyTree(dir.resolve("assets"), target.resolve("assets"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                mendResources(res);
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // A missing or empty R.txt means the library gets no R class.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // Only the first package="..." in the manifest text is used; a manifest without
                // one also gets no R class.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml"))));
                if (m.find()) {
                    libraries.put(m.group(1), rTxt);
                }
            }
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String> appSymbols = new HashMap<>();
        // Each line is "type class name value", e.g. "int id toolbar 0x7f0a0001". The key "id
        // toolbar" keeps the whole line. Splitting into at most 4 keeps an int[] value such as "{
        // 0x1, 0x2 }" in one piece. A line with fewer than three fields would throw here.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            appSymbols.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> library : libraries.entrySet()) {
            writeR(library.getKey(), library.getValue(), appSymbols, gen);
        }
    }

    /** Rewrites the library resources that aapt v1 cannot read into forms it can. */
    private static void mendResources(Path res) throws IOException {
        List<Path> folders;
        try (Stream<Path> s = Files.list(res)) {
            folders = s.collect(Collectors.toList());
        }
        // A folder whose qualifiers end in -v31 or higher is deleted; values-v30 stays and
        // values-v31 or drawable-night-v33 go.
        Pattern newApi = Pattern.compile(".*-v(\\d+)$");
        for (Path folder : folders) {
            Matcher m = newApi.matcher(folder.getFileName().toString());
            if (m.matches() && Integer.parseInt(m.group(1)) >= 31) {
                deleteTree(folder);
                continue;
            }
            // startsWith also matches qualified folders such as values-de.
            boolean values = folder.getFileName().toString().startsWith("values");
            List<Path> files;
            try (Stream<Path> s = Files.list(folder)) {
                files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path file : files) {
                String text = new String(Files.readAllBytes(file), "UTF-8");
                String mended;
                if (values) {
                    // <id name="x"/> becomes an id item. A format attribute is dropped from
                    // android: attrs only when it comes before name. A percentage dimen such as
                    // 50% becomes a fraction item.
                    mended = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                            .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                                    "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                } else {
                    // Turning "@id/ into "@+id/ makes aapt create an id that no values file
                    // declares. The two support widget class names are swapped for their androidx
                    // classes.
                    mended = text.replace("\"@id/", "\"@+id/")
                            .replace("android.support.design.widget.TabLayout", "com.google.android.material.tabs.TabLayout")
                            .replace("android.support.v4.view.ViewPager", "androidx.viewpager.widget.ViewPager");
                }
                // Unchanged files are not rewritten; only .xml files directly inside each folder
                // are read.
                if (!mended.equals(text)) {
                    Files.write(file, mended.getBytes("UTF-8"));
                }
            }
        }
    }

    /** Writes a library's R class with the ids that aapt gave the app. */
    private static void writeR(String pkg, Path rTxt, Map<String, String> appSymbols, Path gen) throws IOException {
        // A TreeMap keyed by resource class, so the nested classes come out in alphabetical order.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 3) {
                continue;
            }
            // Library symbols that the app's R.txt lacks are skipped. The rest take the app's type
            // and value, so the library's ids match those in resources.ap_.
            String app = appSymbols.get(f[1] + " " + f[2]);
            if (app == null) {
                continue;
            }
            String[] a = app.split(" ", 4);
            // The braces are stripped and put back so the value is a valid array initializer, e.g.
            // "{0x1,0x2}" becomes "{ 0x1,0x2 }".
            String value = a[0].equals("int[]") ? "{ " + a[3].replaceAll("[{}]", "").trim() + " }" : a[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("        public static final ").append(a[0]).append(' ').append(f[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            java.append("    public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("    }\n");
        }
        java.append("}\n");
        // For example, the package com.example.lib is written to gen/com/example/lib/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, java.toString().getBytes("UTF-8"));
    }

    private static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created because a zip need not list its directories as entries.
                    Files.createDirectories(out.getParent());
                    // Copies the current entry only, up to its end in the stream.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Merges a folder into another; aapt v1 reads assets from one folder only. */
    private static void copyTree(Path from, Path to) throws IOException {
        // A missing source folder is a no-op, so an app or AAR without assets is fine.
        if (Files.isDirectory(from)) {
            try (Stream<Path> s = Files.walk(from)) {
                // walk yields each directory before its contents, so target folders exist before
                // files are copied into them.
                for (Path p : s.collect(Collectors.toList())) {
                    Path out = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(out);
                    } else {
                        Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> s = Files.walk(path)) {
                // Reverse order puts children before their parents, e.g. a/b/c.txt, then a/b, then
                // a, so each directory is empty when it is deleted.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
