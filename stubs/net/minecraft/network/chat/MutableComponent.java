// Stand-in for Minecraft (not served here): a literal or translated text with appended parts.
// Translations come from the mod's en_us.json, the only mod this stand-in serves.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.minecraft.ChatFormatting;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MutableComponent implements Component {
    private static final Map<String, String> LANGUAGE = new Gson().fromJson(new InputStreamReader(
            MutableComponent.class.getResourceAsStream("/assets/severagent/lang/en_us.json"), StandardCharsets.UTF_8),
            new TypeToken<Map<String, String>>() {}.getType());

    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    /** A translation key with its arguments, or a literal text when args is null. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : String.format(LANGUAGE.getOrDefault(text, text),
                Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray()));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
