/*
 * Loads game resources by number: the index is read once into parallel name and type arrays,
 * loadData reads a resource's bytes from the class's resource stream, prepareImages decodes each
 * image-type resource into a shared array, and loadNumbers turns a text resource into ints.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reaches the game's resources by id: line n of /index.txt describes resource n as its type
 * code and its file name.
 */
class ResourceLoader {

    static final byte IMAGE = 5;

    private static String[] names;
    private static byte[] types;
    static Image[] images;

    private static void readIndex() throws IOException {
        // names is assigned last, so an index that failed to parse is read again on the next call.
        if (names != null) {
            return;
        }
        String index = new String(read("/index.txt"));
        int count = 0;
        // Only lines ended by a newline are counted, so a last line without one is left out.
        for (int i = 0; i < index.length(); i++) {
            if (index.charAt(i) == '\n') {
                count++;
            }
        }
        String[] lineNames = new String[count];
        byte[] lineTypes = new byte[count];
        int start = 0;
        for (int n = 0; n < count; n++) {
            int end = index.indexOf('\n', start);
            // Each line is a type number, a space, then the file name, which gets a leading slash
            // so the class-relative lookup starts at the root; a line without a space makes
            // substring throw.
            String line = index.substring(start, end).trim();
            int space = line.indexOf(' ');
            lineTypes[n] = Byte.parseByte(line.substring(0, space));
            lineNames[n] = "/" + line.substring(space + 1).trim();
            start = end + 1;
        }
        types = lineTypes;
        names = lineNames;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static byte[] loadData(int id) throws IOException {
        readIndex();
        return read(names[id]);
    }

    static byte getType(int id) {
        try {
            readIndex();
        } catch (IOException e) {
            // An unreadable index gives -1 instead of an exception.
            return -1;
        }
        return types[id];
    }

    // Loads every image resource that is not loaded yet.
    static void prepareImages() {
        try {
            readIndex();
            if (images == null) {
                // Allocated once, so images already decoded stay and only the missing ones load.
                images = new Image[names.length];
            }
            for (int id = 0; id < names.length; id++) {
                if (types[id] == IMAGE && images[id] == null) {
                    byte[] data = loadData(id);
                    images[id] = Image.createImage(data, 0, data.length);
                }
            }
        } catch (IOException e) {
            // The first failure stops the loop, leaving later images null.
            Log.print("images not loaded: " + e);
        }
    }

    /**
     * Reads a resource of whitespace-separated whole numbers, where # starts a comment that runs
     * to the end of the line.
     */
    static int[] loadNumbers(int id) throws IOException {
        byte[] data = loadData(id);
        // A number and its separator take at least two bytes, so n numbers need 2n - 1 bytes and
        // never exceed half the length plus one; slots past the count stay 0.
        int[] numbers = new int[data.length / 2 + 1];
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '#') {
                while (i < data.length && data[i] != '\n') {
                    i++;
                }
            } else if (data[i] == '-' || (data[i] >= '0' && data[i] <= '9')) {
                int start = i;
                // A number runs until the next space, control byte or end of data.
                while (i + 1 < data.length && data[i + 1] > ' ') {
                    i++;
                }
                numbers[count++] = Integer.parseInt(new String(data, start, i + 1 - start));
            }
        }
        return numbers;
    }
}
