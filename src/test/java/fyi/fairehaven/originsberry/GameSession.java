package fyi.fairehaven.originsberry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the game once, before any test class loads: the loader stand-in applies the mixin and
 * calls onInitialize, with a fresh game directory under target/.
 */
public final class GameSession implements LauncherSessionListener {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    private static Main host;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        host();
    }

    /** The first server, started with the session. */
    public static synchronized Main host() {
        if (host != null) return host;
        try {
            if (Files.exists(GAME_DIR)) {
                try (Stream<Path> files = Files.walk(GAME_DIR)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
                }
            }
            return host = Main.start(GAME_DIR);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }
}
