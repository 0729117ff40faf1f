// Build-time tool: makes the kotlin-android-extensions compiler plugin (built for
// kotlin-compiler-embeddable) load in the plain compiler that kotlin-maven-plugin runs, by
// rewriting the shaded IntelliJ package names in its class files' UTF8 constants.
// Usage: java build/RewritePluginJar.java <in.jar> <out.jar>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

public class RewritePluginJar {
    /**
     * Each pair is applied in turn to every UTF8 constant. The slash form matches internal class
     * names and descriptors; the dot form matches dotted names in string constants.
     */
    static final String[][] NAMES = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    /**
     * Entries are copied in their original order. Each output entry is rebuilt from its name
     * alone, so none of the input entry's other attributes carry over.
     */
    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /**
     * Walks the constant pool entry by entry, rewriting only UTF8 (tag 1) text. Everything after
     * the pool is copied byte for byte.
     */
    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices start at 1 because the stored count is one more than the number of slots
        // used.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    // ISO_8859_1 maps each byte to one char and back, so the modified UTF-8 bytes
                    // round-trip unchanged while the ASCII package names still match.
                    String str = new String(s, StandardCharsets.ISO_8859_1);
                    for (String[] n : NAMES) str = str.replace(n[0], n[1]);
                    byte[] r = str.getBytes(StandardCharsets.ISO_8859_1);
                    // The length is written after the replacement: each slash-form hit shrinks 34
                    // bytes to 13, a difference of 21. Lengths only shrink, so they still fit the
                    // unsigned short.
                    out.writeShort(r.length);
                    out.write(r);
                    break;
                }
                // Long and Double each take two pool slots, hence the extra i++.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // An unknown tag has no known size, so the rest of the pool cannot be parsed.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest refers to pool entries by index, and those indices still hold because slot
        // count and order are kept.
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }
}
