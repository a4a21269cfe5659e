// Stand-in host: FML + Minecraft integrated server — the start command (singleplayer console). Not part of the mod.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Usage: start.sh [configDir] [--lang code]. Boots the mod jar named by -Ddamageoverhaul.modJar,
 * logs in "Dev" and runs each stdin line as Dev's command, printing what the mod sends back.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        String configDir = "run/config";
        String lang = "en_us";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--lang") && i + 1 < args.length) lang = args[++i];
            else configDir = args[i];
        }
        String modJar = System.getProperty("damageoverhaul.modJar");
        if (modJar == null) {
            System.err.println("system property damageoverhaul.modJar is not set (use start.sh)");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        SingleplayerHost host = SingleplayerHost.boot(Path.of(modJar), Path.of(configDir), lang, List.of());
        host.login("Dev");
        host.tick();
        print(out, host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            host.runCommand(line);
            host.tick();
            print(out, host);
        }
        host.logout();
        print(out, host);
    }

    private static void print(PrintStream out, SingleplayerHost host) {
        for (Component c : host.drainMessages()) out.println(c.getString());
    }
}
