/*
 * Checks in both en_us and zh_cn that an iron sword tooltip, the race selection screen with its
 * first race selected and the attributes screen show only resolved text, never a raw
 * damageoverhaul. key. It writes a human race config that fills every detail section and syncs
 * race and attributes to the client; the finally block restores English, closes the screen, resets
 * the config and resyncs the race.
 */
package com.yourname.damageoverhaul;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yourname.damageoverhaul.client.AttributesScreen;
import com.yourname.damageoverhaul.client.RaceSelectionScreen;
import com.yourname.damageoverhaul.registry.ModMessages;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

import standin.SingleplayerHost;

/** 语言：两种语言下，剑的提示、种族选择界面与属性界面只显示译文，不出现 damageoverhaul. 翻译键。 */
class LangTest {

    @Test
    void tooltipAndScreensShowTranslatedTextInBothLanguages() {
        SingleplayerHost host = TestHost.get();
        Minecraft mc = Minecraft.m_91087_();
        // 让种族详情里的每一节（抗性、韧性、空手、初始属性）都出现
        TestHost.withConfig("races/human.json", "{\"id\":\"human\",\"resistances\":{\"fire\":10},\"base_toughness\":2,"
                + "\"unarmed_distribution\":{\"blunt\":1.0},\"internal_attribute_levels\":{\"strength\":2}}");
        ModMessages.sendRaceToPlayer(host.serverPlayer());
        ModMessages.sendInternalAttributesToPlayer(host.serverPlayer());
        try {
            for (String lang : List.of("en_us", "zh_cn")) {
                Language.load(lang);
                List<String> shown = new ArrayList<>();
                for (Component line : new ItemStack(Items.IRON_SWORD).m_41651_(host.localPlayer(), TooltipFlag.NORMAL)) {
                    shown.add(line.getString());
                }
                // Requiring the translated title first proves the mod's tooltip lines are present
                // before they are scanned for raw keys.
                assertTrue(shown.contains(Language.m_128107_().m_6834_("tooltip.damageoverhaul.title")), lang + shown);

                mc.m_91152_(new RaceSelectionScreen());
                // Clicks 20 and 36 pixels into the centred 340 × 214 screen, on the first race
                // row, so its detail panel with the race_attrs heading renders.
                mc.f_91080_.m_6375_((mc.guiWidth - 340) / 2 + 20, (mc.guiHeight - 214) / 2 + 36, 0);
                List<String> race = host.renderScreen().texts();
                assertTrue(race.contains(Language.m_128107_().m_6834_("screen.damageoverhaul.race_attrs")), lang + race);
                shown.addAll(race);

                mc.m_91152_(new AttributesScreen());
                shown.addAll(host.renderScreen().texts());
                // Any text still containing damageoverhaul. means a translation key was shown
                // unresolved.
                for (String s : shown) assertFalse(s.contains("damageoverhaul."), lang + ": " + s);
            }
        } finally {
            // English is loaded again so later tests do not run in Chinese.
            Language.load("en_us");
            mc.m_91152_(null);
            TestHost.resetConfig("races/human.json");
            ModMessages.sendRaceToPlayer(host.serverPlayer());
        }
    }
}
