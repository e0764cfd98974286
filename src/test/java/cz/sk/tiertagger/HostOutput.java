/*
 * Feeds lines to the test host and captures what it prints by swapping System.out for an
 * autoflushing UTF-8 buffer while they run.
 */
package cz.sk.tiertagger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;

/** Co hostitel vytiskne na standardni vystup pri danych radcich vstupu. */
public final class HostOutput {

    private HostOutput() {}

    public static String of(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.handle(line);
        } finally {
            // Restored in finally, so a line that throws does not leave later output captured.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Texty, ktere obrazovky pri danych radcich nakreslily, shora dolu, oddelene "|". */
    public static String texts(String... lines) throws Exception {
        // Keeps only drawn-text lines. substring(8) drops the two spaces, the word text and the
        // opening quote, and cutting at the last quote before " at " removes the position.
        return of(lines).lines().filter(l -> l.startsWith("  text \""))
                .map(l -> l.substring(8, l.lastIndexOf("\" at "))).collect(Collectors.joining("|"));
    }
}
