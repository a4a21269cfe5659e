/*
 * Loads race definitions from JSON files in the config races folder into an in-memory table kept
 * in load order, fills in missing fields with defaults and writes them back, and offers lookups
 * plus a race command. loadAll must run before any query: it clears the table, creates the folder,
 * seeds a human.json when no JSON file is present, and then passes each file through parseRace.
 * Query methods read the shared RACES map under the class lock. The per-player helpers first read
 * the player's race id from PlayerRaceCapability and then look it up. The command handlers list
 * races, report a player's race, or hand assignment to RaceEvents.assignRace.
 */
package com.yourname.damageoverhaul.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.yourname.damageoverhaul.capability.PlayerRaceCapability;
import com.yourname.damageoverhaul.event.RaceEvents;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 种族静态数据加载器。
 * 读取 config/damageoverhaul/races/*.json，启动时全量加载。
 *
 * internal_attribute_levels 为保留数据：只解析不消费。
 * 缺失字段以代码内默认值补齐并回写，损坏文件跳过不阻断其余加载。
 */
public final class RaceConfigLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("DamageOverhaul|Race");
    /**
     * Pretty printing makes rewritten and generated files indented, with one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Only written into files that lack _schema_version; a value already present is kept as it is
     * and is not compared against this one.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * Resolved once, when the class initializes, under the loader's config directory.
     */
    private static final Path RACES_DIR = FMLPaths.CONFIGDIR.get()
            .resolve("damageoverhaul").resolve("races");

    /** 单个种族的静态数据快照。 */
    public static final class Race {
        /**
         * id is the key in RACES; name defaults to the id and description defaults to an empty
         * string when the file lacks them.
         */
        public final String id;
        public final String name;
        public final String description;
        /** 保留数据（只解析不消费）。LinkedHashMap 保序。 */
        public final Map<String, Integer> internalAttributeLevels;
        /** 该种族对各类型的抗性。 */
        public final Map<String, Float> resistances;
        /** 基础韧性。 */
        public final float baseToughness;
        /** 该种族的空手分布（未配置或为空对象时为 null）。 */
        public final Map<String, Float> unarmedDistribution;

        /**
         * The maps are stored by reference as parseRace built them, with no copy made here.
         */
        Race(String id, String name, String description,
             Map<String, Integer> internalAttributeLevels,
             Map<String, Float> resistances, float baseToughness,
             Map<String, Float> unarmedDistribution) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.internalAttributeLevels = internalAttributeLevels;
            this.resistances = resistances;
            this.baseToughness = baseToughness;
            this.unarmedDistribution = unarmedDistribution;
        }
    }

    /** 已加载的种族表（id → Race）。LinkedHashMap 保加载顺序（列表有序）。 */
    private static final Map<String, Race> RACES = new LinkedHashMap<>();

    /**
     * Only static members are used, so no instance is ever created.
     */
    private RaceConfigLoader() {}

    // ========== 加载入口 ==========

    /** 启动时调用：读取所有种族 JSON 并构建内存索引。可重复调用（先清空再载）。 */
    public static synchronized void loadAll() {
        // Clearing first means a reload drops races whose files were deleted; if a later step
        // fails, only the races loaded so far remain.
        RACES.clear();
        try {
            if (!Files.exists(RACES_DIR)) {
                Files.createDirectories(RACES_DIR);
            }
            List<Path> files;
            try (Stream<Path> stream = Files.list(RACES_DIR)) {
                // The suffix check ignores case, and sorting by file name fixes the load order,
                // which also decides which file wins when ids collide.
                files = stream
                        .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".json"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                        .toList();
            }
            // Seeds human.json only when no JSON file exists; other files in the folder don't
            // count.
            if (files.isEmpty()) {
                writeDefaultRace();
                // If the default write failed, reading this path throws, and the per-file catch
                // below logs it, leaving the table empty.
                files = List.of(RACES_DIR.resolve("human.json"));
            }

            // Records which file supplied each id so the duplicate warning can name both files.
            Map<String, String> raceFiles = new LinkedHashMap<>();
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    // A top-level value that is not a JSON object throws here and is reported by
                    // the per-file catch.
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    Race race = parseRace(fileName, root, file);
                    if (race != null) {
                        // Later files replace earlier ones; for example, if a.json and b.json both
                        // declare id elf, the entry from b.json stays and the warning names a.json
                        // then b.json.
                        Race old = RACES.put(race.id, race);
                        String oldFile = raceFiles.put(race.id, fileName);
                        if (old != null) {
                            LOGGER.warn("种族 id '{}' 重复定义（文件 {} 与 {}），后者覆盖前者",
                                    race.id, oldFile, fileName);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is caught per file, so one malformed file is skipped while the
                    // rest still load.
                    LOGGER.error("种族配置解析失败: {} ({})", fileName, e.toString());
                }
            }
            LOGGER.info("[Race] 已加载 {} 个种族配置: {}", RACES.size(), RACES.keySet());
        } catch (IOException e) {
            // Reached only when creating or listing the folder fails; races already in the table,
            // if any, stay.
            LOGGER.error("[Race] 种族配置目录访问失败: {}", e.toString());
        }
    }

    /** 解析单个种族 JSON，缺字段补默认值并回写。 */
    private static Race parseRace(String fileName, JsonObject root, Path file) {
        // Set by any default that gets added, so the file is written back at most once.
        boolean needRewrite = false;

        // ----- _schema_version -----
        if (!root.has("_schema_version")) {
            root.addProperty("_schema_version", SCHEMA_VERSION);
            needRewrite = true;
        }

        // ----- id（缺省取文件名去 .json）-----
        String id = (root.has("id") && !root.get("id").getAsString().isBlank())
                ? root.get("id").getAsString().trim()
                : fileName.substring(0, fileName.length() - 5);
        // A present but blank id falls back to the file name minus its last five characters
        // (.json, guaranteed by the filter) and is not rewritten, because the key exists; elf.json
        // with id "  " yields elf.
        if (!root.has("id")) {
            root.addProperty("id", id);
            needRewrite = true;
        }

        // ----- name -----
        String name = root.has("name") ? root.get("name").getAsString() : id;
        // Defaults to the resolved id, so a file with only an id still gets a display name.
        if (!root.has("name")) {
            root.addProperty("name", name);
            needRewrite = true;
        }

        // ----- description -----
        String description = root.has("description") ? root.get("description").getAsString() : "";
        if (!root.has("description")) {
            root.addProperty("description", description);
            needRewrite = true;
        }

        // ----- internal_attribute_levels（保留数据：只解析不消费）-----
        Map<String, Integer> attrLevels = new LinkedHashMap<>();
        // A non-object value here is replaced by an empty object and marked for rewrite, dropping
        // whatever was there.
        if (root.has("internal_attribute_levels") && root.get("internal_attribute_levels").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e :
                    root.getAsJsonObject("internal_attribute_levels").entrySet()) {
                String attr = e.getKey();
                // Unknown attribute names are only warned about; they are still stored.
                if (!ConfigLoader.getInternalAttributeNames().contains(attr)) {
                    LOGGER.warn("[Race] 种族 '{}' 的内部属性 '{}' 未在 internal_attributes.json 中定义（保留数据，暂不生效）", id, attr);
                }
                // A non-numeric level throws, and the per-file catch then skips the whole race.
                attrLevels.put(attr, e.getValue().getAsInt());
            }
        } else {
            root.add("internal_attribute_levels", new JsonObject());
            needRewrite = true;
        }

        // ----- resistances -----
        Map<String, Float> resistances = new LinkedHashMap<>();
        // Same handling as the attribute levels: a non-object is replaced with an empty object,
        // and unknown damage types are warned about but kept.
        if (root.has("resistances") && root.get("resistances").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("resistances").entrySet()) {
                String type = e.getKey();
                if (!ConfigLoader.getDamageTypes().contains(type)) {
                    LOGGER.warn("[Race] 种族 '{}' 的抗性类型 '{}' 不在 damage_types.json 中（保留数据，暂不生效）", id, type);
                }
                resistances.put(type, e.getValue().getAsFloat());
            }
        } else {
            root.add("resistances", new JsonObject());
            needRewrite = true;
        }

        // ----- base_toughness -----
        float baseToughness = 0f;
        // A non-numeric value throws and the file is skipped; a missing key yields 0 and is
        // written back.
        if (root.has("base_toughness")) {
            baseToughness = root.get("base_toughness").getAsFloat();
        } else {
            root.addProperty("base_toughness", 0.0f);
            needRewrite = true;
        }

        // ----- unarmed_distribution（空或缺失时为 null）-----
        Map<String, Float> unarmed = null;
        // Only a non-empty object produces a map; an empty object or a value that isn't an object
        // both give null, and neither is rewritten.
        if (root.has("unarmed_distribution")
                && root.get("unarmed_distribution").isJsonObject()
                && root.getAsJsonObject("unarmed_distribution").size() > 0) {
            unarmed = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("unarmed_distribution").entrySet()) {
                String type = e.getKey();
                if (!ConfigLoader.getDamageTypes().contains(type)) {
                    LOGGER.warn("[Race] 种族 '{}' 的空手分布类型 '{}' 不在 damage_types.json 中（保留数据，暂不生效）", id, type);
                }
                unarmed.put(type, e.getValue().getAsFloat());
            }
        } else if (!root.has("unarmed_distribution")) {
            // 仅当完全缺失时补空对象
            root.add("unarmed_distribution", new JsonObject());
            needRewrite = true;
        }

        // Writes the whole patched tree, so user values are kept and the defaults are added; a
        // failed write is only warned about and the race is still returned.
        if (needRewrite) {
            try {
                Files.write(file, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
                LOGGER.info("[Race] 种族配置 {} 缺少字段，已补齐默认值并回写", fileName);
            } catch (IOException e) {
                LOGGER.warn("[Race] 种族配置 {} 回写失败: {}", fileName, e.toString());
            }
        }

        // Returned even when fields were defaulted, so parseRace never yields null and the null
        // check in loadAll never triggers.
        return new Race(id, name, description, attrLevels, resistances, baseToughness, unarmed);
    }

    /** 生成默认 human 种族（空目录时调用）。 */
    private static void writeDefaultRace() {
        // Builds the same field set that parseRace fills in, so the seeded file needs no rewrite
        // when it is read next.
        try {
            JsonObject root = new JsonObject();
            root.addProperty("_schema_version", SCHEMA_VERSION);
            root.addProperty("id", "human");
            root.addProperty("name", "人类");
            root.addProperty("description", "均衡的普通种族，无任何先天加成与弱点。");
            root.add("internal_attribute_levels", new JsonObject());
            root.add("resistances", new JsonObject());
            root.addProperty("base_toughness", 0.0f);
            root.add("unarmed_distribution", new JsonObject());
            Path file = RACES_DIR.resolve("human.json");
            Files.write(file, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            LOGGER.info("[Race] 种族目录为空，已生成默认种族: {}", file);
        } catch (IOException e) {
            LOGGER.error("[Race] 默认种族生成失败: {}", e.toString());
        }
    }

    // ========== 运行时查询 ==========

    /** 获取指定种族数据；不存在返回 null。 */
    public static synchronized Race getRace(String id) {
        // Null or empty ids short-circuit to null without touching the map.
        if (id == null || id.isEmpty()) return null;
        return RACES.get(id);
    }

    /** 所有已加载种族（加载顺序，不可变快照）。 */
    public static synchronized List<Race> getAllRaces() {
        // Copies the values under the lock, so a later loadAll doesn't change the returned list;
        // the Race objects themselves are shared.
        return Collections.unmodifiableList(new ArrayList<>(RACES.values()));
    }

    /** 所有种族 id（加载顺序）。 */
    public static synchronized List<String> getRaceIds() {
        // Also feeds the tab completion for the set subcommand.
        return List.copyOf(RACES.keySet());
    }

    /** 玩家当前种族；未选或 id 无效返回 null。 */
    public static Race getPlayerRace(Player player) {
        // Not synchronized itself; the lock is taken inside getRace. A missing capability or an
        // unset id gives null, because getRace rejects null and empty ids.
        return player.getCapability(PlayerRaceCapability.INSTANCE)
                .resolve()
                .map(cap -> getRace(cap.getRaceId()))
                .orElse(null);
    }

    /** 玩家当前种族的抗性表；未选/无效返回 null。 */
    public static Map<String, Float> getPlayerRaceResistances(Player player) {
        Race race = getPlayerRace(player);
        return race != null ? race.resistances : null;
    }

    /** 玩家当前种族的基础韧性；未选/无效返回 null。 */
    public static Float getPlayerRaceToughness(Player player) {
        Race race = getPlayerRace(player);
        // Boxed Float so that "no race" can be told apart from a real toughness of 0.
        return race != null ? race.baseToughness : null;
    }

    /** 玩家当前种族的空手分布；未选/无效/未配置时返回 null。 */
    public static Map<String, Float> getPlayerUnarmedDistribution(Player player) {
        Race race = getPlayerRace(player);
        // Null both when there is no race and when its distribution was empty or missing, since
        // parseRace stores null in those cases.
        return (race != null && race.unarmedDistribution != null) ? race.unarmedDistribution : null;
    }

    // ========== 命令构建 ==========

    /** 构建 race [list|get|set] 子命令节点。 */
    public static LiteralArgumentBuilder<CommandSourceStack> buildRaceCommand() {
        // Tree: list takes no arguments; get and set each have a form with an optional player
        // argument, and set requires a race word before that player.
        return Commands.m_82127_("race")
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            List<Race> all = getAllRaces();
                            StringBuilder sb = new StringBuilder("[DamageOverhaul] 种族列表 (" + all.size() + "):\n");
                            for (Race race : all) {
                                sb.append("  - ").append(race.id).append(" (").append(race.name).append(")")
                                        .append(": ").append(race.description).append("\n");
                            }
                            String msg = sb.toString();
                            // The message is built before the call, and the lambda only wraps the
                            // finished string.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> executeGet(ctx, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> executeGet(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("race", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82970_(getRaceIds(), b))
                                .executes(ctx -> executeSet(ctx,
                                        StringArgumentType.getString(ctx, "race"),
                                        ctx.getSource().m_81375_()))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> executeSet(ctx,
                                                StringArgumentType.getString(ctx, "race"),
                                                EntityArgument.m_91474_(ctx, "player"))))));
    }

    /**
     * Always returns 1; a player with no race, or with an id no longer loaded, gets the "not
     * chosen" message.
     */
    private static int executeGet(CommandContext<CommandSourceStack> ctx, Player player) {
        Race race = getPlayerRace(player);
        String msg;
        if (race != null) {
            msg = "[DamageOverhaul] " + player.m_7755_().getString()
                    + " 的种族: " + race.id + " (" + race.name + ") — " + race.description;
        } else {
            msg = "[DamageOverhaul] " + player.m_7755_().getString() + " 尚未选择种族";
        }
        final String out = msg;
        ctx.getSource().m_288197_(() -> Component.m_237113_(out), false);
        return 1;
    }

    private static int executeSet(CommandContext<CommandSourceStack> ctx, String raceId, Player player) {
        // Only server-side players can be assigned; the command result is 1 or 0 depending on what
        // assignRace reports.
        if (player instanceof ServerPlayer sp) {
            boolean ok = RaceEvents.assignRace(sp, raceId, true);
            return ok ? 1 : 0;
        }
        ctx.getSource().m_81352_(Component.m_237113_("[DamageOverhaul] 目标不是服务端玩家"));
        return 0;
    }

    // ========== 翻译键工具 ==========

    /** 种族名称的 lang key。 */
    public static String nameLangKey(String raceId) {
        // For example, raceId elf gives race.damageoverhaul.elf.name; the id is inserted as given,
        // with no check that it is loaded.
        return "race.damageoverhaul." + raceId + ".name";
    }

    /** 种族描述的 lang key。 */
    public static String descLangKey(String raceId) {
        return "race.damageoverhaul." + raceId + ".desc";
    }
}
