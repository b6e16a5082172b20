/*
 * Loads the plugin from target/classes before each test, after deleting its config so that
 * enabling writes the default again, and drives it by dispatching chat and command lines. Each
 * chat call points the config at a MockWebServer, queues one translation reply and waits up to
 * five seconds for the request, returning its path and query. Broadcasts and logged warnings land
 * in one static console buffer that is never cleared.
 */
package neko.plugin.translationplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Test;

public class TranslationPlusTest {
    private static final Path CONFIG = Path.of("plugins/TranslationPlus/config.yml");
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final MockWebServer deepl = new MockWebServer();
    private JavaPlugin plugin;

    static {
        // Set before any plugin loads, so java.util.logging's console handler, which writes to
        // System.err, also writes into the buffer.
        System.setOut(new PrintStream(console, true));
        System.setErr(System.out);
    }

    @Before
    public void enable() throws Exception {
        Files.deleteIfExists(CONFIG);
        plugin = JavaPlugin.load("target/classes");
    }

    private String chat(String key, String line) throws Exception {
        Files.writeString(CONFIG, "deepl_api_key: " + key + "\ndeepl_api_url: " + deepl.url("/v2/translate"));
        deepl.enqueue(new MockResponse().setBody("{\"translations\":[{\"text\":\"T\"}]}"));
        plugin.dispatch(line);
        return deepl.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    private void awaitConsole(String text) throws Exception {
        // At most 100 polls of 50 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 100 && !console.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(console.toString().contains(text));
    }

    @Test
    public void enablingWritesTheDefaultConfig() throws Exception {
        assertTrue(Files.readString(CONFIG).contains("deepl_api_key"));
    }

    @Test
    public void englishChatIsBroadcastWithJapanese() throws Exception {
        assertEquals("/v2/translate?auth_key=KEY&text=Hello+%26+bye&target_lang=JA", chat("KEY", "alice: Hello & bye"));
        // Stub colours print as the section sign and a code: LIGHT_PURPLE d, WHITE f, GOLD 6.
        awaitConsole("alice\u00a7d: \u00a7fHello & bye\u00a76 (T)");
    }

    @Test
    public void japaneseChatAsksForEnglish() throws Exception {
        assertTrue(chat("KEY", "bob: \u4eca\u65e5\u306f").endsWith("=EN"));
    }

    @Test
    public void failuresAreLogged() throws Exception {
        deepl.enqueue(new MockResponse().setResponseCode(403).setBody("Forbidden"));
        chat("KEY", "alice: Hi");
        awaitConsole("Failed to translate text: 403");
        plugin.dispatch("alice: Hi");
        // The 403 queued above answered the first request, so sequence number 1 shows the plugin
        // tried again after the failure.
        assertEquals(1, deepl.takeRequest().getSequenceNumber());
        deepl.shutdown();
        plugin.dispatch("alice: Hi");
        awaitConsole("Failed to make translation request");
    }

    @Test
    public void apiReloadAppliesTheChangedFileForReloadApiOnly() throws Exception {
        chat("OLD", "alice: Hi");
        // The file now holds NEW, yet OLD is still sent until a reload.
        assertTrue(chat("NEW", "alice: Hi").contains("=OLD&"));
        plugin.dispatch("bob: /api_reload");
        plugin.dispatch("/api_reload");
        assertTrue(chat("NEW", "alice: Hi").contains("=NEW&"));
        assertTrue(console.toString().matches("(?s).*\u00a7cYou don't have permission.*\u00a7aConfig reloaded.*"));
    }
}
