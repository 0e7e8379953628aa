// Stand-in for Forge 47 (the real host can't be had here): only the members ixbetorNPC and the stand-in start call.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game directory's folders; the start points the game directory where it runs. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path root = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDirectory) {
        root = gameDirectory.toAbsolutePath();
    }

    public Path get() {
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
