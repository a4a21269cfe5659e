/*
 * Tests the player attribute and race features end to end on a single-player host: XP from
 * jumping, sprinting and mining with level-up sync, data kept through a death clone, the race set
 * command, the race selection screen, the attributes key screen and the one-time auto-open on
 * login. Each test uses the host's server player, whose attributes and race are saved before and
 * restored after, with config files reset and both states resent to the client, so tests do not
 * depend on each other's order.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.capability.InternalAttributes;
import com.yourname.damageoverhaul.capability.InternalAttributesCapability;
import com.yourname.damageoverhaul.capability.PlayerRace;
import com.yourname.damageoverhaul.capability.PlayerRaceCapability;
import com.yourname.damageoverhaul.client.AttributesScreen;
import com.yourname.damageoverhaul.client.ClientKeyMappings;
import com.yourname.damageoverhaul.client.InternalAttributesClient;
import com.yourname.damageoverhaul.client.RaceClientState;
import com.yourname.damageoverhaul.client.RaceSelectionScreen;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 内在属性与种族：经验升级与同步、死亡克隆、race set 命令、选择界面确认、属性按键界面、自动弹出选择界面一次。 */
class AttributesAndRacesTest {

    private final SingleplayerHost host = TestHost.get();
    private final Minecraft mc = Minecraft.m_91087_();
    private ServerPlayer dev;
    /**
     * A copy of the player's attributes taken in save and copied back in restore.
     */
    private final InternalAttributes savedAttrs = new InternalAttributes();
    private String savedRace;

    /**
     * orElseThrow makes a missing capability fail the test at once.
     */
    static InternalAttributes attrs(Player p) {
        return p.getCapability(InternalAttributesCapability.INTERNAL).resolve().orElseThrow();
    }

    static PlayerRace race(Player p) {
        return p.getCapability(PlayerRaceCapability.INSTANCE).resolve().orElseThrow();
    }

    private String chat() {
        // Draining means each chat() call sees only messages since the previous drain.
        return host.drainMessages().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @BeforeEach
    void save() {
        dev = host.serverPlayer();
        savedAttrs.copyFrom(attrs(dev));
        savedRace = race(dev).getRaceId();
        // Closes any open screen and discards old messages so screen and chat assertions start
        // clean.
        mc.m_91152_(null);
        host.drainMessages();
    }

    @AfterEach
    void restore() {
        // Config is reset first so the restored state and the resent packets use the default
        // values.
        TestHost.resetConfig("internal_attributes.json", "races/human.json");
        attrs(dev).copyFrom(savedAttrs);
        race(dev).setRaceId(savedRace);
        // Resending after the copy puts the client-side caches back in line with the restored
        // server state.
        ModMessages.sendInternalAttributesToPlayer(dev);
        ModMessages.sendRaceToPlayer(dev);
        mc.m_91152_(null);
        host.drainMessages();
    }

    @Test
    void jumpXpLevelsUpTwiceWithCarryOverStopsAtCapAndSyncsClient() {
        // 10 × L^1：1→2 需 10，2→3 需 20，3→4 需 30；每跳 35
        TestHost.withConfig("internal_attributes.json", "{\"level_base_xp\":10.0,\"level_exponent\":1.0,"
                + "\"attributes\":{\"agility\":{\"base_level\":1,\"max_level\":4}},\"xp_sources\":{\"jump\":{\"agility\":35.0}}}");
        InternalAttributes cap = attrs(dev);
        cap.setLevel("agility", 1);
        cap.setXp("agility", 0);

        dev.m_6135_();
        // One jump of 35 XP pays 10 for level 2 and 20 for level 3, leaving 5 carried over at
        // level 3.
        assertEquals(3, cap.getLevel("agility"));
        assertEquals(5.0, cap.getXp("agility"), 1e-9);
        assertEquals(1, InternalAttributesClient.getState());
        assertEquals(3, InternalAttributesClient.getLevel("agility"));
        assertEquals(5.0, InternalAttributesClient.getXp("agility"), 1e-9);
        assertEquals(4, InternalAttributesClient.getMaxLevel("agility"));
        // The client computes 10 × 3 = 30 for level 3, matching the server formula.
        assertEquals(30.0, InternalAttributesClient.xpRequired("agility", 3), 1e-9);
        String msgs = chat();
        assertTrue(msgs.contains("Lv.2") && msgs.contains("Lv.3"), msgs);

        // 40 ≥ 30 → 满级 4，剩余经验丢弃
        dev.m_6135_();
        assertEquals(4, cap.getLevel("agility"));
        assertEquals(0.0, cap.getXp("agility"), 1e-9);
        assertEquals(4, InternalAttributesClient.getLevel("agility"));
        // A jump at the cap changes nothing: level stays 4 and XP stays 0.
        dev.m_6135_();
        assertEquals(4, cap.getLevel("agility"));
        assertEquals(0.0, cap.getXp("agility"), 1e-9);
    }

    @Test
    void deathCloneKeepsLevelsXpAndRace() {
        // oldP is the dying entity and newP the respawned one, both for the same name.
        ServerPlayer oldP = new ServerPlayer(host.serverLevel(), "Other");
        ServerPlayer newP = new ServerPlayer(host.serverLevel(), "Other");
        race(oldP).setRaceId("human");
        attrs(oldP).setLevel("strength", 7);
        attrs(oldP).setXp("strength", 3.5);
        oldP.m_146870_();   // 死亡后旧实体被移除，能力失效
        // The final true is the death flag, the case where the copy must read from an entity whose
        // capabilities are already invalidated.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(newP, oldP, true));
        assertEquals("human", race(newP).getRaceId());
        assertEquals(7, attrs(newP).getLevel("strength"));
        assertEquals(3.5, attrs(newP).getXp("strength"), 1e-9);
    }

    @Test
    void raceSetCommandAppliesInitialLevelsOnlyOnFirstAssignment() {
        TestHost.withConfig("races/human.json",
                "{\"id\":\"human\",\"name\":\"Human\",\"internal_attribute_levels\":{\"strength\":5}}");
        // An empty race ID means no race, so the next set counts as the first assignment.
        race(dev).setRaceId("");
        attrs(dev).setLevel("strength", 1);

        // First assignment raises strength from 1 to the race's 5 and syncs level and race to the
        // client.
        host.runCommand("/damageoverhaul race set human");
        assertEquals("human", race(dev).getRaceId());
        assertEquals(5, attrs(dev).getLevel("strength"));
        assertEquals(5, InternalAttributesClient.getLevel("strength"));
        assertEquals("human", RaceClientState.getOwnRaceId());
        assertTrue(chat().contains("种族已设置: Human（已应用初始属性等级）"));

        // Setting the same race again keeps the manually set level 2, proving initial levels apply
        // only on first assignment.
        attrs(dev).setLevel("strength", 2);
        host.runCommand("/damageoverhaul race set human");
        assertEquals(2, attrs(dev).getLevel("strength"));
        String again = chat();
        assertTrue(again.contains("种族已设置: Human") && !again.contains("已应用"), again);

        // An unknown ID leaves the current race unchanged and reports it as invalid.
        host.runCommand("/damageoverhaul race set nosuchrace");
        assertEquals("human", race(dev).getRaceId());
        assertTrue(chat().contains("无效种族: nosuchrace"));
    }

    @Test
    void selectionScreenConfirmSendsSelectPacketAndServerAssignsRace() {
        race(dev).setRaceId("");
        ModMessages.sendRaceToPlayer(dev);
        RaceClientState.openSelectionScreen();
        RaceSelectionScreen screen = assertInstanceOf(RaceSelectionScreen.class, mc.f_91080_);
        // The screen is 340 × 214, centred; the confirm button lies 92 pixels from the right edge
        // and 24 from the bottom, and the click lands 10 and 9 pixels inside it.
        int left = (mc.guiWidth - 340) / 2, top = (mc.guiHeight - 214) / 2;
        int confirmX = left + 340 - 92 + 10, confirmY = top + 214 - 24 + 9;

        // 未选中时确认不发送，界面保持打开
        screen.m_6375_(confirmX, confirmY, 0);
        assertEquals("", race(dev).getRaceId());
        assertTrue(mc.f_91080_ == screen);

        screen.m_6375_(left + 20, top + 24 + 4 + 8, 0);   // 第一行：human
        screen.m_6375_(confirmX, confirmY, 0);
        assertEquals("human", race(dev).getRaceId());
        assertEquals("human", RaceClientState.getOwnRaceId());
        // A successful confirm closes the screen.
        assertNull(mc.f_91080_);
    }

    @Test
    void attributesKeyOpensScreenShowingLevels() {
        attrs(dev).setLevel("strength", 4);
        ModMessages.sendInternalAttributesToPlayer(dev);
        host.pressKey(ClientKeyMappings.ATTRIBUTES);
        assertInstanceOf(AttributesScreen.class, mc.f_91080_);
        List<String> texts = host.renderScreen().texts();
        assertTrue(texts.contains("Internal Attributes"), texts.toString());
        int i = texts.indexOf("Strength");
        assertTrue(i >= 0, texts.toString());
        // Level 4 shows as +3, level minus a base level of 1.
        assertEquals(List.of(" (+3)", "Lv. 4"), texts.subList(i + 1, i + 3));
    }

    @Test
    void loginWithoutRaceOpensSelectionScreenOnlyOnce() throws Exception {
        // Reflection clears the private one-shot flag so the auto-open is tested no matter what
        // earlier tests did.
        Field shown = RaceClientState.class.getDeclaredField("selectionAutoShown");
        shown.setAccessible(true);
        shown.setBoolean(null, false);   // 相当于刚启动的客户端
        race(dev).setRaceId("");

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertInstanceOf(RaceSelectionScreen.class, mc.f_91080_);
        mc.f_91080_.m_7933_(256, 0, 0);   // Esc 关闭
        assertNull(mc.f_91080_);

        // A new race packet with still no race must not reopen the screen, since the flag already
        // records one auto-show.
        ModMessages.sendRaceToPlayer(dev);
        assertNull(mc.f_91080_);
        assertFalse(RaceClientState.hasRace());
    }

    @Test
    void sprintingAndMiningGiveTheirConfiguredXp() {
        // 默认 internal_attributes.json：疾跑每秒 agility +1、endurance +1；挖掘方块 strength +1、endurance +0.5
        InternalAttributes a = attrs(dev);
        // XP is read rather than reset, so the assertions compare deltas.
        double agility = a.getXp("agility"), strength = a.getXp("strength"), endurance = a.getXp("endurance");
        dev.m_6858_(true);
        try {
            // Twenty ticks of sprinting make one second, earning agility and endurance their
            // per-second XP once.
            host.tick(20);
        } finally {
            dev.m_6858_(false);
        }
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(host.serverLevel(), new BlockPos(0, 64, 0),
                Blocks.STONE.m_49966_(), dev));
        assertEquals(agility + 1, a.getXp("agility"), 1e-9);
        assertEquals(strength + 1, a.getXp("strength"), 1e-9);
        // Endurance gets 1 from sprinting plus 0.5 from mining, 1.5 in total.
        assertEquals(endurance + 1.5, a.getXp("endurance"), 1e-9);
    }
}
