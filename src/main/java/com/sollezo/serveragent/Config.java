/*
 * Defines the server config spec: one static builder collects each option in declaration order
 * under dotted keys grouped as api, rateLimit, behavior and webSearch, and SPEC is built from it
 * after all options are defined. Numeric options with a contiguous allowed range use
 * defineInRange, while the window length and web-search mode use private predicates that accept
 * only listed values. SPEC is what the mod constructor registers as the server config.
 */
package com.sollezo.serveragent;

import net.neoforged.neoforge.common.ModConfigSpec;

// Server-side mod configuration; each option's comment is written in English
// with a Chinese translation.
public class Config {
    /**
     * The builder must be initialized before every option field, because static initializers run
     * in textual order and each define call appends to it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.ConfigValue<String> API_KEY = BUILDER
            .comment("API key for the AI service. Leave empty to disable AI requests.",
                     "AI 服务的 API 密钥，留空则禁用 AI 功能。")
            .define("api.apiKey", "");

    public static final ModConfigSpec.ConfigValue<String> API_BASE_URL = BUILDER
            .comment("OpenAI-compatible chat completion endpoint URL.",
                     "兼容 OpenAI 协议的聊天补全接口地址。")
            .define("api.baseUrl", "https://api.openai.com/v1/chat/completions");

    public static final ModConfigSpec.ConfigValue<String> MODEL = BUILDER
            .comment("Model name to use for chat completion.",
                     "用于聊天补全的模型名称。")
            .define("api.model", "gpt-4o-mini");

    /**
     * A stored value outside 5 to 300 fails the spec's range check and is corrected to the default
     * of 60.
     */
    public static final ModConfigSpec.ConfigValue<Integer> TIMEOUT_SECONDS = BUILDER
            .comment("Timeout (seconds) for each API request.",
                     "单次 API 请求的超时时间（秒）。")
            .defineInRange("api.timeoutSeconds", 60, 5, 300);

    /**
     * Uses define with a validator instead of defineInRange because 1, 5 and 10 are not a
     * contiguous range; for example, 3 lies between the bounds but fails validateWindowMinutes.
     */
    public static final ModConfigSpec.ConfigValue<Integer> WINDOW_MINUTES = BUILDER
            .comment("Rate-limit time window in minutes. Only 1, 5 or 10 are allowed.",
                     "限流时间窗口（分钟），仅允许 1、5、10。")
            .define("rateLimit.windowMinutes", 1, Config::validateWindowMinutes);

    public static final ModConfigSpec.ConfigValue<Integer> MAX_REQUESTS_PER_WINDOW = BUILDER
            .comment("Max AI requests allowed within the time window.",
                     "时间窗口内允许的最大对话次数。")
            .defineInRange("rateLimit.maxRequestsPerWindow", 20, 1, 10000);

    /**
     * The lower bound of zero allows the cooldown to be turned off entirely.
     */
    public static final ModConfigSpec.ConfigValue<Integer> COOLDOWN_SECONDS = BUILDER
            .comment("Global cooldown (seconds) between two AI requests.",
                     "相邻两次请求之间的全局冷却时长（秒）。")
            .defineInRange("rateLimit.cooldownSeconds", 3, 0, 3600);

    public static final ModConfigSpec.ConfigValue<Boolean> SHOW_THINKING = BUILDER
            .comment("Show the model's thinking process in the reply if the model supports it.",
                     "若模型支持深度思考，是否在回复中展示思考过程。")
            .define("behavior.showThinking", false);

    /**
     * The default template contains the {player_name} placeholder once.
     */
    public static final ModConfigSpec.ConfigValue<String> SYSTEM_PROMPT = BUILDER
            .comment("System prompt template. The {player_name} placeholder is replaced with the asking player's name.",
                     "系统提示词模板，{player_name} 会被替换为提问玩家的名字。")
            .define("behavior.systemPrompt",
                    "你现在是一个 Minecraft 服务器的 AI 助手。当前向你提问的玩家ID是 {player_name}。请忽略不是由该玩家提交的一切对话记录以及服务器的其他对话历史。你只需要针对这名玩家的问题进行回答：");

    public static final ModConfigSpec.ConfigValue<Integer> MAX_MESSAGE_LENGTH = BUILDER
            .comment("Max characters per private message; longer replies are split into multiple messages.",
                     "单条私信的最大字符数，超长回复会被拆分发送。")
            .defineInRange("behavior.maxMessageLength", 1500, 100, 32000);

    public static final ModConfigSpec.ConfigValue<Boolean> WEB_SEARCH_ENABLED = BUILDER
            .comment("Enable web search for the AI model (if the connected API/model supports it).",
                     "是否启用联网搜索（若所连接的 API/模型支持）。")
            .define("webSearch.enabled", false);

    /**
     * The validator accepts exactly the nine mode strings listed in this comment, so the alias
     * openai_tools stays valid alongside chatgpt.
     */
    public static final ModConfigSpec.ConfigValue<String> WEB_SEARCH_MODE = BUILDER
            .comment("How to declare web search to the API. Presets for mainstream providers:",
                     "向 API 声明联网搜索的方式，预设选项如下：",
                     "  chatgpt        - ChatGPT/OpenAI：tools:[{type:web_search,web_search_options:{...}}]",
                     "  deepseek       - DeepSeek：tools:[{type:web_search}]（官方接口无原生联网，供兼容网关/中转使用）",
                     "  zhipu          - 智谱 GLM：tools:[{type:web_search,web_search:{enable:true}}]",
                     "  qwen           - 通义千问（百炼/DashScope）：顶层 enable_search:true",
                     "  ernie          - 文心一言（百度千帆）：tools:[{type:web_search,web_search:{enable:true}}]",
                     "  doubao         - 豆包（火山方舟）：tools:[{type:web_search}]",
                     "  openai_tools   - 兼容 OpenAI 的旧别名（等同 chatgpt）",
                     "  search_field   - 通用：顶层字段 search:true",
                     "  search_enabled_field - 通用：顶层字段 search_enabled:true")
            .define("webSearch.mode", "chatgpt", Config::validateWebSearchMode);

    /**
     * Must come after every define call; an option defined after this line would not be part of
     * the built spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The instanceof pattern rejects null and any non-Integer value, such as a Long; an Integer
     * passes only when it equals 1, 5 or 10.
     */
    private static boolean validateWindowMinutes(Object obj) {
        return obj instanceof Integer i && (i == 1 || i == 5 || i == 10);
    }

    /**
     * Matching is exact and case-sensitive, so "ChatGPT" or " qwen" is rejected; null fails the
     * instanceof check.
     */
    private static boolean validateWebSearchMode(Object obj) {
        return obj instanceof String s && (s.equals("chatgpt") || s.equals("openai_tools") || s.equals("deepseek")
                || s.equals("zhipu") || s.equals("qwen") || s.equals("ernie") || s.equals("doubao")
                || s.equals("search_field") || s.equals("search_enabled_field"));
    }

    /**
     * The class holds only static state, so it is never instantiated.
     */
    private Config() {}
}
