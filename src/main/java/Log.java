/**
 * Writes one diagnostic line to standard output.
 */
class Log {

    static void print(String line) {
        System.out.println(line);
    }
}
