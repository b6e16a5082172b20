package neko.plugin.translationplus;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TranslationPlus extends JavaPlugin implements Listener {
    private static final String DEEPL_API_URL = "https://api-free.deepl.com/v2/translate";
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    @Override
    public void onEnable() {
        // Register the chat listener
        getServer().getPluginManager().registerEvents(new ChatListener(), this);

        // Load the default config file
        saveDefaultConfig();
    }

    /**
     * The key is read on every request, so a config reload applies to later messages without a
     * restart.
     */
    private String getDeeplApiKey() {
        // Get the DeepL API key from the config file
        return getConfig().getString("deepl_api_key");
    }

    private void translateText(AsyncPlayerChatEvent event, String text, String targetLanguage) {
        String apiKey = getDeeplApiKey();
        // Only the message text is URL-encoded as UTF-8, so "Hi there" is sent as "Hi+there". The
        // key and the target code are appended unchanged.
        String url = getConfig().getString("deepl_api_url", DEEPL_API_URL) + "?auth_key=" + apiKey + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8) + "&target_lang=" + targetLanguage;
        Request request = new Request.Builder().url(url).build();

        // The request runs on the HTTP client's own thread, so this method returns at once and the
        // chat event goes ahead without waiting.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Player player = event.getPlayer();
                    String playerName = player.getName();
                    String responseBody = response.body().string();

                    // Parse the JSON response using Gson
                    TranslationResponse translationResponse = gson.fromJson(responseBody, TranslationResponse.class);
                    // Only the first translation is used; the request carries a single text.
                    String translatedText = translationResponse.getTranslations()[0].getText();

                    // Send the translated message to all players in the server
                    Bukkit.broadcastMessage(playerName + ChatColor.LIGHT_PURPLE + ": " + ChatColor.WHITE + text + ChatColor.GOLD + " (" + translatedText + ")");
                } else {
                    response.close();
                    // Handle translation error (e.g. log a warning)
                    Bukkit.getLogger().warning("Failed to translate text: " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Handle network error (e.g. log a warning)
                Bukkit.getLogger().warning("Failed to make translation request: " + e.getMessage());
            }
        });
    }

    /**
     * Gson fills these by field name, so the names must match the JSON keys "translations" and
     * "text".
     */
    private static class TranslationResponse {
        private final Translation[] translations;

        private TranslationResponse(Translation[] translations) {
            this.translations = translations;
        }

        public Translation[] getTranslations() {
            return translations;
        }
    }

    private static class Translation {
        private final String text;

        private Translation(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private class ChatListener implements Listener {
        @EventHandler
        public void onPlayerChat(AsyncPlayerChatEvent event) {
            String message = event.getMessage();

            // Detect the language of the message
            String detectedLanguage = detectLanguage(message);

            // detectLanguage returns only "ja" or "en", so every chat message leads to one
            // translation request.
            if (detectedLanguage.equals("ja")) {
                // Translate the message to English and send it to all players in the server
                translateText(event, message, "EN");
            } else if (detectedLanguage.equals("en")) {
                // Translate the message to Japanese and send it to all players in the server
                translateText(event, message, "JA");
            }
        }

        /**
         * Any text without a Japanese character counts as English, including other languages.
         */
        private String detectLanguage(String text) {
            // Try to detect if the text contains Japanese characters
            if (containsJapanese(text)) {
                return "ja";
            } else {
                return "en";
            }
        }

        /**
         * The ranges cover hiragana, katakana and CJK ideographs, so one kanji is enough to match.
         * Since matches() tests the whole string, the pattern is wrapped in ".*".
         */
        private boolean containsJapanese(String text) {
            // Check if the text contains Japanese characters using regex
            return text.matches(".*[\u3041-\u3093\u30a1-\u30f3\u4e00-\u9fa5].*");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("api_reload")) {
            if (sender.hasPermission("reload.api")) {
                reloadConfig(); // reload the config file
                sender.sendMessage(ChatColor.GREEN + "Config reloaded successfully.");
            } else {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            }
            return true;
        }
        // Returning false lets Bukkit show the usage for commands not handled here.
        return false;
    }
}
