/*
 * Paints an admin dashboard with three tabs (block search, chunk heat map, profiler report)
 * directly from filled boxes each frame, and sends requests to the server as AdminPayloads
 * packets. Replies are read from AdminClient fields on every render. While it paints, the screen
 * rebuilds a list of Hotspot regions, and the mouse handlers later walk that list from last to
 * first, so regions painted later win. Hover and region registration both respect the clip
 * rectangle set while a table body draws and the overlay rectangle of an open suggestions
 * dropdown. A one-shot nextId latch names the next registered region so locate can find its
 * centre. Tab, scope, radius and filter choices live in static fields and survive reopening.
 */
package com.drarovo.chiseledblocks.client.admin;

import com.drarovo.chiseledblocks.admin.ChiseledSearch;
import com.drarovo.chiseledblocks.network.AdminPayloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The admin dashboard.
 *
 * <p>Three tabs:</p>
 * <ul>
 *   <li><b>Search</b> — find chiseled blocks by radius / loaded chunks, filtered
 *       by shape material when one is typed;</li>
 *   <li><b>Map</b> — a top-down heat map of nearby chunks and how many
 *       chiseled blocks each holds;</li>
 *   <li><b>Performance</b> — asks the server to profile chiseled blocks
 *       ({@link AdminPayloads.PerfRequest}) and lists the costliest ones.</li>
 * </ul>
 *
 * <p>Everything is painted from hand-drawn boxes and the vanilla font
 * ({@code UiKit}); there is no texture.</p>
 */
public final class AdminScreen extends Screen {

    // -- layout ---------------------------------------------------------------

    /** The navigation tab the dashboard is showing. */
    private enum Tab {
        /** Block search (the default). */
        SEARCH("chiseledblocks.admin.tab.search"),
        /** Chunk heat map. */
        MAP("chiseledblocks.admin.tab.map"),
        /** Live server profiler report. */
        PERF("chiseledblocks.admin.tab.perf");

        /** Translation key for the tab label. */
        final String key;

        /**
         * Stores the translation key that renderHeader resolves each frame into the tab's label.
         */
        Tab(String key) {
            this.key = key;
        }
    }

    /** Panel fill colour. */
    private static final int FILL = 0xF5151920;
    /** Panel border colour. */
    private static final int BORDER = 0xFF2F3742;
    /** Title text colour. */
    private static final int TEXT = 0xFFE8EAED;
    /** Muted text colour (inactive tabs, labels). */
    private static final int MUTED = 0xFF8B95A1;
    /** Selected tab underline / accent colour. */
    private static final int ACCENT = 0xFF4FC3F7;
    /** Header band, tooltip and dropdown background. */
    private static final int HEADER_FILL = 0xFF1B2028;


    /** Danger colour (stop button, close hover, errors). */
    private static final int DANGER = 0xFFEF5350;
    /** Idle input-field fill. */
    private static final int FIELD_FILL = 0xFF222832;
    /** Hovered input-field fill. */
    private static final int FIELD_FILL_HOVER = 0xFF2B323D;
    /** Dark label colour on accent-filled buttons and segments. */
    private static final int BUTTON_LABEL = 0xFF0B1A22;
    /** Button body fill (the accent). */
    private static final int BUTTON_FILL = ACCENT;
    /** Hovered accent colour for buttons. */
    private static final int BUTTON_HOVER = 0xFF81D4FA;
    /** Dimmest text colour (dropdown block ids, hints, empty tables). */
    private static final int TEXT_DIM = 0xFF5C6672;


    /**
     * Height in pixels of the title and tab band; the body starts 8 px below it and the active
     * tab's underline fills its last 2 px.
     */
    private static final int HEADER_H = 26;
    /**
     * Height of the hint strip at the bottom of the panel; render subtracts it, plus a 4 px gap,
     * from the body height.
     */
    private static final int FOOTER_H = 16;

    /**
     * Height of one table row; row positions, content height, the first visible row and the wheel
     * step (two rows, 40 px, per notch) all derive from it.
     */
    private static final int ROW_H = 20;
    /**
     * Height of the column-title band at the top of each table; the rows start 2 px below it.
     */
    private static final int TABLE_HEADER_H = 14;

    /** Search radius options for the blocks scope, in blocks. */
    private static final int[] BLOCK_RADII = {8, 16, 32, 64, 128, 256, 512};
    /** Profiling duration options, in seconds. */
    private static final int[] PERF_SECONDS = {5, 10, 15, 30, 60, 120, 300};

    // -- tables & state -------------------------------------------------------

    /** The three scrollable tables, indexed by these ids. */
    private static final int TABLE_SEARCH = 0;
    /**
     * Index into scroll and scrollTracks for the map tab's chunk-detail table.
     */
    private static final int TABLE_CHUNK = 1;
    /**
     * Index into scroll and scrollTracks for the profiler's hot-blocks table.
     */
    private static final int TABLE_PERF = 2;

    // Static selections so reopening the screen keeps the last view.
    private static Tab tab = Tab.SEARCH;
    /**
     * The segmented control lists its labels in Scope ordinal order, because the clicked index is
     * turned back into a Scope with byOrdinal and the ordinal is what travels in FindRequest.
     */
    private static ChiseledSearch.Scope scope = ChiseledSearch.Scope.BLOCKS;
    /**
     * Index into BLOCK_RADII, not a radius; the steppers keep it between 0 and BLOCK_RADII.length
     * - 1.
     */
    private static int blockRadiusIndex = 3; // 64
    /**
     * Radius in chunks used when the scope is not BLOCKS; the stepper keeps it between 0 and
     * ChiseledSearch.MAX_RADIUS_CHUNKS.
     */
    private static int chunkRadius = 4;
    /**
     * Mirror of the filter field's text, written by the field's responder; search trims it before
     * sending it.
     */
    private static String material = "";
    /**
     * Map radius in chunks, kept between 1 and ChiseledSearch.MAX_MAP_RADIUS by the map stepper.
     */
    private static int mapRadius = 8;
    /**
     * Index into PERF_SECONDS; changing it sends nothing until the start button is pressed.
     */
    private static int perfSecondsIndex = 1; // 10 s

    // -- per-frame state (reset at the top of render) -------------------------

    private final List<Hotspot> hotspots = new ArrayList<>();
    /** Scroll offsets, in pixels, one per table id. */
    private final double[] scroll = new double[3];
    /** Cached item icons for the material swatches. */
    private final Map<ResourceLocation, ItemStack> icons = new HashMap<>();

    /** The material filter field. */
    private EditBox materialField;
    /** Live block-id suggestions matching {@link #material}. */
    private List<ResourceLocation> suggestions = List.of();

    /** Deferred tooltip, drawn after the panels. */
    private @Nullable List<Component> tooltip;
    /**
     * The active scissor rect {@code {x, y, w, h}}: while a table body is being
     * painted every hotspot is clipped to it, so a scrolled-out row neither
     * draws outside the table nor catches the cursor.
     */
    private int @Nullable [] clip;
    /** Open-dropdown rect {@code {x, y, w, h}} to occlude widgets drawn under it. */
    private int @Nullable [] overlay;

    /**
     * Cursor position copied at the top of render and read by hovered while painting; the input
     * handlers take their own coordinates as parameters, which shadow these fields.
     */
    private int mouseX;
    private int mouseY;

    /**
     * Panel rectangle computed in init from the screen size; every tab lays itself out relative to
     * it.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /**
     * Client ticks counted by this screen instance; tick uses it to poll the map every 40 ticks.
     */
    private int ticks;
    /**
     * Whether a map chunk is selected; selectedX and selectedZ are chunk coordinates and mean
     * something only while this is true.
     */
    private boolean selected;
    private int selectedX;
    private int selectedZ;

    /**
     * Id of the table whose scrollbar is being dragged, or -1 for none; a click in a scrollbar
     * gutter sets it and any mouse release clears it.
     */
    private int dragTable = -1;

    /** One clickable / scrollable / hoverable region, rebuilt every frame. */
    private record Hotspot(
            int x,
            int y,
            int w,
            int h,
            @Nullable Runnable click,
            @Nullable DoubleConsumer scroll,
            @Nullable String id
    ) {
        /**
         * Half-open on the right and bottom, so neighbouring regions never share a pixel; a spot
         * at x 10 with width 5 covers columns 10 to 14.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * The translated title is what renderHeader draws beside the logo mark.
     */
    public AdminScreen() {
        super(Component.translatable("chiseledblocks.admin.title"));
    }

    /**
     * Works out the panel geometry from the current screen size, builds the filter field and sends
     * the first requests when nothing is cached yet.
     */
    @Override
    protected void init() {
        // The perf tab only shows for players allowed to profile; fall back to
        // search otherwise.
        if (tab == Tab.PERF && !AdminClient.canProfile) {
            tab = Tab.SEARCH;
        }

        // The panel is capped at 580 by 350 and keeps at least 8 px of margin on each side; a 400
        // px wide window gives panelW 384 and panelX 8.
        panelW = Math.min(width - 16, 580);
        panelH = Math.min(height - 16, 350);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        // The field starts at a placeholder position and size; renderSearch moves and resizes it
        // every frame to make room for the resolved block's icon and the clear button.
        materialField = new EditBox(font, 0, 0, 100, 12,
                Component.translatable("chiseledblocks.admin.material"));
        // No vanilla border, because renderSearch paints the field's box, hover fill and focus
        // outline itself.
        materialField.setBordered(false);
        materialField.setMaxLength(128);
        materialField.setTextColor(TEXT);
        materialField.setHint(Component.translatable("chiseledblocks.admin.material.hint").withColor(TEXT_DIM));
        materialField.setValue(material);
        // Typing only refreshes the suggestions; the search runs on Enter, a
        // pick or the search button.
        materialField.setResponder(value -> {
            material = value;
            updateSuggestions();
        });
        // Registered with addWidget rather than addRenderableWidget, so Screen routes input to it
        // but never paints it; only renderSearch renders it, which keeps it hidden on the other
        // tabs.
        addWidget(materialField);

        // Only a first open with no stored result starts a search; later opens show the result
        // AdminClient already holds.
        if (AdminClient.search == null) {
            search();
        }
        // Reopening straight into the map tab asks for fresh data at once rather than waiting for
        // the first 40-tick poll.
        if (tab == Tab.MAP) {
            requestMap();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the dashboard is open.
        return false;
    }

    @Override
    public void tick() {
        // Counted on every tick, whichever tab is showing, so the poll below fires on each
        // multiple of 40.
        ++ticks;
        // The map is a live view of loaded chunks; poll it while it's showing.
        if (tab == Tab.MAP && ticks % 40 == 0) {
            requestMap();
        }
    }

    // -- requests -------------------------------------------------------------

    private void search() {
        // BLOCKS sends a block radius taken from BLOCK_RADII, and every other scope sends
        // chunkRadius; with the default index 3 the request carries 64.
        int radius = scope == ChiseledSearch.Scope.BLOCKS ? BLOCK_RADII[blockRadiusIndex] : chunkRadius;
        // A new result list starts at its first row rather than at the old offset; table clamps
        // the offset again in any case.
        scroll[TABLE_SEARCH] = 0;
        // The two zeros are the chunk coordinates, which only selectChunk fills in; the material
        // is trimmed so that stray spaces typed in the field are not sent.
        PacketDistributor.sendToServer(new AdminPayloads.FindRequest(
                AdminClient.TARGET_SEARCH, scope.ordinal(), radius, 0, 0, material.trim()));
    }

    private void requestMap() {
        // Only the radius is sent; the reply is expected in AdminClient.map, which renderMap reads
        // on every frame.
        PacketDistributor.sendToServer(new AdminPayloads.MapRequest(mapRadius));
    }

    /** Selects a chunk on the map and asks for its blocks. */
    private void selectChunk(int chunkX, int chunkZ) {
        // Clicking the chunk that is already selected deselects it and sends no request.
        if (selected && selectedX == chunkX && selectedZ == chunkZ) {
            selected = false;
            return;
        }
        selected = true;
        selectedX = chunkX;
        selectedZ = chunkZ;
        // Dropping the old chunk's result makes the detail table show the loading text until the
        // new reply arrives, instead of the previous chunk's blocks.
        AdminClient.chunk = null;
        scroll[TABLE_CHUNK] = 0;
        // A CHUNK-scope search with radius 0, carrying the chunk coordinates and no material
        // filter.
        PacketDistributor.sendToServer(new AdminPayloads.FindRequest(
                AdminClient.TARGET_CHUNK, ChiseledSearch.Scope.CHUNK.ordinal(), 0, chunkX, chunkZ, ""));
    }

    /** Brings the player to a block, and closes the screen. */
    private void teleport(ResourceLocation dimension, BlockPos pos) {
        // The dimension and position come from the row that was clicked; the server performs the
        // move.
        PacketDistributor.sendToServer(new AdminPayloads.Teleport(dimension, pos));
        // The screen closes right after sending, so the player sees the world at the new position.
        onClose();
    }

    private void switchTab(Tab next) {
        // The tab is static, so the last tab shown is also the one restored on reopening, subject
        // to the profile check in init.
        tab = next;
        // Focus is dropped so that keys pressed on another tab do not go into the hidden filter
        // field.
        materialField.setFocused(false);
        setFocused(null);
        // The map asks for fresh data when it is entered, and tick polls it from then on.
        if (next == Tab.MAP) {
            requestMap();
        }
    }

    // -- rendering ------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // The world stays visible behind the panel.
    }

    /**
     * Resets the per-frame state, paints backdrop, panel, header, the active tab and footer, and
     * finally the deferred tooltip.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        mouseX = mx;
        mouseY = my;
        // Last frame's regions are discarded and this frame's painting registers them again; input
        // events that arrive between frames use the most recently painted set.
        hotspots.clear();
        tooltip = null;
        // The overlay is cleared here and set again by renderSearch only while the suggestions
        // dropdown is open.
        overlay = null;


        // The dim backdrop is drawn here because renderBackground is left empty.
        g.fill(0, 0, width, height, 0xA0080A0D);
        // A box 1 px larger on every side, then the fill on top of it, leaves a 1 px border around
        // the panel.
        UiKit.box(g, panelX - 1, panelY - 1, panelW + 2, panelH + 2, BORDER);
        UiKit.box(g, panelX, panelY, panelW, panelH, FILL);

        renderHeader(g);

        // Body geometry: 10 px side margins, and on a 350 px panel the body is 350 - 26 - 8 - 16 -
        // 4 = 296 px tall.
        int bodyX = panelX + 10;
        int bodyY = panelY + HEADER_H + 8;
        int bodyW = panelW - 20;
        int bodyH = panelH - HEADER_H - 8 - FOOTER_H - 4;

        switch (tab) {
            case SEARCH -> renderSearch(g, bodyX, bodyY, bodyW, bodyH, pt);
            case MAP -> renderMap(g, bodyX, bodyY, bodyW, bodyH);
            case PERF -> renderPerf(g, bodyX, bodyY, bodyW, bodyH);
        }

        // The footer is painted after the tab body, so its hint is not covered by the tab's
        // drawing.
        renderFooter(g);




        // Only the last tooltip set during this frame survives, and it is drawn after everything
        // else so it sits on top.
        if (tooltip != null) {
            renderTooltip(g, tooltip);
        }
    }

    /** Per-block hover detail, drawn above every panel (z lifted so the item
     * borders of neighbouring icons never paint over the tip). */
    private void renderTooltip(GuiGraphics g, List<Component> lines) {
        // The box width is the widest line plus 12 px: text starts 7 px in, which leaves 5 px on
        // the right.
        int w = 0;
        for (Component line : lines) {
            w = Math.max(w, font.width(line));
        }
        w += 12;
        // 11 px per line plus 7 px of padding, so a three-line tooltip is 40 px tall.
        int h = lines.size() * 11 + 7;
        int x = mouseX + 12;
        int y = mouseY - 4;
        // When the box would pass within 4 px of the right edge it flips to the left of the
        // cursor, keeping the same 12 px offset.
        if (x + w > width - 4) {
            x = mouseX - 12 - w;
        }
        // Vertically it is clamped inside 4 px margins, so a tooltip near the bottom slides up
        // rather than being cut off.
        y = Mth.clamp(y, 4, height - h - 4);

        g.pose().pushPose();
        // Lifted to z 400, above the item icons rendered in the panels.
        g.pose().translate(0, 0, 400);
        UiKit.box(g, x - 1, y - 1, w + 2, h + 2, BORDER);
        UiKit.box(g, x, y, w, h, HEADER_FILL);
        // A 2 px accent stripe down the box's left edge.
        g.fill(x, y + 1, x + 2, y + h - 1, ACCENT);
        for (int i = 0; i < lines.size(); i++) {
            UiKit.text(g, font, lines.get(i), x + 7, y + 4 + i * 11,
                    i == 0 ? TEXT : MUTED);
        }
        g.pose().popPose();
    }

    private void renderHeader(GuiGraphics g) {
        // The header band sits inside the panel border, with a 1 px border line under it.
        g.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + HEADER_H, HEADER_FILL);
        g.fill(panelX + 1, panelY + HEADER_H, panelX + panelW - 1, panelY + HEADER_H + 1, BORDER);

        // Logo mark + title.
        int mx = panelX + 10;
        int my = panelY + 9;
        // Three small squares in accent shades form the logo mark to the left of the title.
        g.fill(mx, my + 1, mx + 3, my + 4, ACCENT);
        g.fill(mx + 4, my + 1, mx + 7, my + 4, UiKit.mix(ACCENT, FILL, 0.45F));
        g.fill(mx, my + 5, mx + 3, my + 8, UiKit.mix(ACCENT, FILL, 0.25F));
        UiKit.text(g, font, title, panelX + 22, panelY + 9, TEXT);

        // Tabs after the title.
        int tx = panelX + 22 + font.width(title) + 18;
        for (Tab each : Tab.values()) {
            // The profiler tab is hidden without profile permission, which matches the fallback to
            // search in init.
            if (each == Tab.PERF && !AdminClient.canProfile) {
                continue;
            }
            Component label = Component.translatable(each.key);
            int w = font.width(label) + 16;
            boolean active = each == tab;
            // The hover test covers the full header height, while the hover tint is inset 4 px at
            // the top and 2 px at the bottom.
            boolean hot = hovered(tx, panelY, w, HEADER_H);
            if (hot && !active) {
                g.fill(tx, panelY + 4, tx + w, panelY + HEADER_H - 2, 0x14FFFFFF);
            }
            UiKit.text(g, font, label, tx + 8, panelY + 9, active ? TEXT : (hot ? TEXT : MUTED));
            if (active) {
                g.fill(tx + 4, panelY + HEADER_H - 2, tx + w - 4, panelY + HEADER_H, ACCENT);
            }
            // Ids such as "tab.map" let locate find each tab's centre.
            nextId = "tab." + each.name().toLowerCase(Locale.ROOT);
            region(tx, panelY, w, HEADER_H, () -> switchTab(each), null);
            // Tabs are laid out with a 2 px gap between them.
            tx += w + 2;
        }

        // Close button.
        int cx = panelX + panelW - 22;
        int cy = panelY + 5;
        boolean hot = hovered(cx, cy, 16, 16);
        if (hot) {
            UiKit.box(g, cx, cy, 16, 16, DANGER);
        }
        UiKit.centred(g, font, Component.literal("×"), cx + 8, cy + 4, hot ? TEXT : MUTED);
        // Registered after the tabs, so the reverse walk in mouseClicked checks it before them.
        region(cx, cy, 16, 16, this::onClose, null);
    }

    private void renderFooter(GuiGraphics g) {
        // The hint line sits inside the footer strip, below a 1 px border line.
        int y = panelY + panelH - FOOTER_H;
        g.fill(panelX + 1, y - 1, panelX + panelW - 1, y, BORDER);
        Component hint = Component.translatable(switch (tab) {
            case SEARCH -> "chiseledblocks.admin.hint.search";
            case MAP -> "chiseledblocks.admin.hint.map";
            case PERF -> "chiseledblocks.admin.hint.perf";
        });
        // The hint is given the panel width less 10 px on each side.
        UiKit.textFit(g, font, hint, panelX + 10, y + 4, panelW - 20, TEXT_DIM);
    }

    // -- search tab -----------------------------------------------------------

    private void renderSearch(GuiGraphics g, int x, int y, int w, int h, float pt) {
        // Scope + radius/chunks row.
        int sx = segmented(g, x, y, new Component[]{
                        Component.translatable("chiseledblocks.admin.scope.blocks"),
                        Component.translatable("chiseledblocks.admin.scope.chunks"),
                        Component.translatable("chiseledblocks.admin.scope.loaded")},
                scope.ordinal(), which -> {
                    // The clicked segment index becomes a Scope, and the search is sent again at
                    // once with that scope's radius.
                    scope = ChiseledSearch.Scope.byOrdinal(which);
                    search();
                });
        // Only BLOCKS and CHUNKS get a radius stepper; any other scope shows none.
        if (scope == ChiseledSearch.Scope.BLOCKS) {
            stepper(g, sx + 8, y, 96, Component.translatable(
                            "chiseledblocks.admin.radius.blocks", BLOCK_RADII[blockRadiusIndex]),
                    () -> {
                        // At index 0 the minus end still sends a search, only with an unchanged
                        // radius.
                        blockRadiusIndex = Math.max(0, blockRadiusIndex - 1);
                        search();
                    },
                    () -> {
                        blockRadiusIndex = Math.min(BLOCK_RADII.length - 1, blockRadiusIndex + 1);
                        search();
                    });
        } else if (scope == ChiseledSearch.Scope.CHUNKS) {
            stepper(g, sx + 8, y, 96, Component.translatable(
                            "chiseledblocks.admin.radius.chunks", chunkRadius),
                    () -> {
                        // The chunk radius can go down to 0 here, unlike the map radius, which
                        // stops at 1.
                        chunkRadius = Math.max(0, chunkRadius - 1);
                        search();
                    },
                    () -> {
                        chunkRadius = Math.min(ChiseledSearch.MAX_RADIUS_CHUNKS, chunkRadius + 1);
                        search();
                    });
        }

        // The material filter: a field with the resolved block's item beside it.
        int fy = y + 24;
        // The search button is at least 84 px wide and grows with its translated label plus 20 px.
        int searchW = Math.max(84, font.width(Component.translatable("chiseledblocks.admin.search")) + 20);
        // The field takes the rest of the row after the button and a 6 px gap.
        int fw = w - searchW - 6;
        boolean fhot = hovered(x, fy, fw, 18);
        // A focused field keeps the hover fill even when the cursor is elsewhere.
        UiKit.box(g, x, fy, fw, 18, materialField.isFocused() ? FIELD_FILL_HOVER : (fhot ? FIELD_FILL_HOVER : FIELD_FILL));
        if (materialField.isFocused()) {
            UiKit.outline(g, x, fy, fw, 18, ACCENT);
        }
        // The resolved block's icon inside the field.
        ResourceLocation resolved = ResourceLocation.tryParse(material.trim().toLowerCase(Locale.ROOT));
        // getOptional keeps an unknown id as null rather than the registry's default entry.
        Block resolvedBlock = resolved == null ? null : BuiltInRegistries.BLOCK.getOptional(resolved).orElse(null);
        int fieldTextX = x + 6;
        // The icon appears only for a real block that has an item form; the field's text then
        // starts 21 px in instead of 6 px.
        if (resolvedBlock != null && resolvedBlock != Blocks.AIR && resolvedBlock.asItem() != Items.AIR) {
            renderIcon(g, resolved, x + 2, fy + 1);
            fieldTextX = x + 21;
        }
        // The field is repositioned every frame; its width leaves 18 px on the right for the clear
        // button.
        materialField.setX(fieldTextX);
        materialField.setY(fy + 5);
        materialField.setWidth(fw - (fieldTextX - x) - 18);
        materialField.render(g, mouseX, mouseY, pt);
        // The clear button appears only while there is text; emptying the field fires its
        // responder, which resets material and the suggestions before the unfiltered search is
        // sent.
        if (!material.isEmpty()) {
            int ccx = x + fw - 16;
            boolean chot = hovered(ccx, fy + 2, 14, 14);
            UiKit.centred(g, font, Component.literal("×"), ccx + 7, fy + 5, chot ? TEXT : TEXT_DIM);
            region(ccx, fy + 2, 14, 14, () -> {
                materialField.setValue("");
                search();
            }, null);
        }
        // Names the search button so locate("search") can find it.
        nextId = "search";
        button(g, x + fw + 6, fy, searchW, 18,
                Component.translatable("chiseledblocks.admin.search"), Look.PRIMARY, true, this::search);

        // Suggestions: a dropdown under the filter while it has focus.
        int sy = fy + 19;
        // The dropdown opens only while the field has focus and there is at least one suggestion.
        boolean dropdown = materialField.isFocused() && !suggestions.isEmpty();
        if (dropdown) {
            // The overlay is set before the table is painted, so rows beneath the dropdown refuse
            // hover and have their clickable regions dropped; the dropdown itself is painted last.
            overlay = new int[]{x, sy, fw, suggestions.size() * 18 + 2};
        }

        // Summary line.
        int cy = fy + 26;
        // The result is read once into a local so the summary line and the table agree within this
        // frame.
        AdminPayloads.FindResult result = AdminClient.search;
        if (result == null) {
            UiKit.text(g, font, Component.translatable("chiseledblocks.admin.searching"), x, cy, MUTED);
        } else if (result.unknownMaterial()) {
            UiKit.text(g, font, Component.translatable(
                    "chiseledblocks.admin.material.unknown", material.trim()), x, cy, DANGER);
        } else {
            UiKit.text(g, font, Component.translatable(
                            "chiseledblocks.admin.found", result.total(), result.chunks()), x, cy, TEXT);
            // When the server counted more hits than it sent, the number shown is stated on the
            // right.
            if (result.total() > result.hits().size()) {
                UiKit.rightAligned(g, font, Component.translatable(
                        "chiseledblocks.admin.shown", result.hits().size()).getString(), x + w, cy, MUTED);
            }
        }

        // The table.
        int tableY = cy + 14;
        int tableH = y + h - tableY;
        // An unknown material shows an empty table under the red summary line.
        List<AdminPayloads.Hit> hits = result == null || result.unknownMaterial()
                ? List.of() : result.hits();
        ResourceLocation dimension = result == null ? null : result.dimension();
        // -1 marks the flexible position column; layout writes the resolved widths back into this
        // array, which table and the row painter then use.
        int[] colW = {74, -1, 64, 52, 40};
        Component[] titles = {
                Component.translatable("chiseledblocks.admin.col.materials"),
                Component.translatable("chiseledblocks.admin.col.position"),
                Component.translatable("chiseledblocks.admin.col.distance"),
                Component.translatable("chiseledblocks.admin.col.pixels"),
                Component.empty()
        };
        int[] colX = layout(x, w, colW);
        // The painter runs only for rows in view; every value it needs comes from the hits list
        // captured here.
        table(g, TABLE_SEARCH, x, tableY, w, tableH, titles, colX, colW, hits.size(), (i, rx, ry, rw, row) -> {
            AdminPayloads.Hit hit = hits.get(i);
            // Centres the 8 px font in a 20 px row: (20 - 8) / 2 = 6 px down.
            int ty = ry + (ROW_H - 8) / 2;
            // Up to four material swatches fit the 74 px materials column.
            renderMaterials(g, hit.materials(), colX[0] + 2, ry + 2, 4);
            BlockPos pos = hit.pos();
            UiKit.text(g, font, pos.getX() + ", " + pos.getY() + ", " + pos.getZ(), colX[1] + 4, ty, TEXT);
            // Distance rounded to whole metres, for example 63.6 becomes "64 m".
            UiKit.text(g, font, String.format(Locale.ROOT, "%.0f m", hit.distance()), colX[2] + 4, ty, MUTED);
            UiKit.text(g, font, String.valueOf(hit.bits()), colX[3] + 4, ty, MUTED);
            nextId = "tp.search." + i;
            // Without teleport permission the button is painted dimmed and registers no region.
            button(g, colX[4] + 2, ry + 3, 34, 14,
                    Component.translatable("chiseledblocks.admin.tp"), Look.GHOST,
                    AdminClient.canTeleport, () -> teleport(dimension, pos));
        }, Component.translatable(result == null
                ? "chiseledblocks.admin.searching" : "chiseledblocks.admin.none"));

        // The dropdown paints last so it sits over the table.
        if (dropdown) {
            // Painted after the table so the dropdown covers the rows beneath it.
            renderSuggestions(g, x, sy, fw);
        }
    }

    /** The material-filter suggestion list — clicking an entry fills the
     * field and searches. */
    private void renderSuggestions(GuiGraphics g, int x, int y, int w) {

        // Lift the overlay while painting the dropdown itself, so its own rows
        // stay hoverable and clickable.
        int[] saved = overlay;
        // The overlay is saved and lifted so the dropdown's own rows pass the hovered and region
        // checks.
        overlay = null;
        g.pose().pushPose();
        // Lifted to z 300, above the item icons in the table underneath.
        g.pose().translate(0, 0, 300);
        UiKit.box(g, x - 1, y - 1, w + 2, suggestions.size() * 18 + 4, BORDER);
        UiKit.box(g, x, y, w, suggestions.size() * 18 + 2, HEADER_FILL);
        for (int i = 0; i < suggestions.size(); i++) {
            ResourceLocation id = suggestions.get(i);
            // Suggestions hold only registered ids taken from the registry's key set, so this
            // lookup finds the listed block.
            Block block = BuiltInRegistries.BLOCK.get(id);
            int ry = y + 1 + i * 18;
            boolean hot = hovered(x, ry, w, 18);
            if (hot) {
                g.fill(x + 1, ry, x + w - 1, ry + 18, FIELD_FILL_HOVER);
            }
            renderIcon(g, id, x + 3, ry + 1);
            // The block name gets half the width, and the id is right-aligned in the other half.
            UiKit.textFit(g, font, block.getName(), x + 23, ry + 5, w / 2, TEXT);
            UiKit.rightAligned(g, font, id.toString(), x + w - 6, ry + 5, TEXT_DIM);
            // A pick writes the full id into the field, whose responder recomputes the
            // suggestions, drops focus so the dropdown closes on the next frame, and searches.
            region(x, ry, w, 18, () -> {
                materialField.setValue(id.toString());
                materialField.moveCursorToEnd(false);
                setFocused(null);
                materialField.setFocused(false);
                search();
            }, null);
        }
        g.pose().popPose();
        // Restored so that any later hover test in this frame still respects the dropdown.
        overlay = saved;
    }

    /**
     * Recomputes the suggestion list from the current filter text: blocks whose
     * {@code namespace:path} or display name contains it, path-prefix matches
     * first, then shorter paths.
     */
    private void updateSuggestions() {
        // Matching is case-insensitive on the trimmed text; empty text clears the list.
        String needle = material.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            suggestions = List.of();
            return;
        }
        List<ResourceLocation> found = new ArrayList<>();
        // Every registered block is scanned on each keystroke.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            // Air and blocks without an item form are skipped, since they would have no icon.
            if (block == Blocks.AIR || block.asItem() == Items.AIR) {
                continue;
            }
            String name = block.getName().getString().toLowerCase(Locale.ROOT);
            // A block matches on its full id or on its lower-cased display name.
            if (id.toString().contains(needle) || name.contains(needle)) {
                found.add(id);
            }
        }
        // Path-prefix matches sort first, then shorter paths; typing "oak" puts "oak_planks" ahead
        // of "dark_oak_planks". List.sort is stable, so ties keep registry order.
        found.sort(Comparator
                .<ResourceLocation>comparingInt(id -> id.getPath().startsWith(needle) ? 0 : 1)
                .thenComparingInt(id -> id.getPath().length()));
        // A full exact match is the answer, not a choice.
        if (found.size() == 1 && found.get(0).toString().equals(needle)) {
            // The list is emptied only when exactly one block matched and its full id equals the
            // text; an exact id that has other matches still shows them all.
            found.clear();
        }
        // At most six suggestions, as a view over the first entries of the sorted list.
        suggestions = found.subList(0, Math.min(6, found.size()));
    }

    // -- map tab --------------------------------------------------------------

    private void renderMap(GuiGraphics g, int x, int y, int w, int h) {
        // Controls row.
        UiKit.text(g, font, Component.translatable("chiseledblocks.admin.map.radius"), x, y + 5, MUTED);
        // The stepper starts 8 px after the translated label.
        int rx = x + font.width(Component.translatable("chiseledblocks.admin.map.radius")) + 8;
        stepper(g, rx, y, 96,
                Component.translatable("chiseledblocks.admin.radius.chunks", mapRadius),
                () -> {
                    // The minus end stops at 1, so the map always shows some chunks around its
                    // centre.
                    mapRadius = Math.max(1, mapRadius - 1);
                    requestMap();
                },
                () -> {
                    mapRadius = Math.min(ChiseledSearch.MAX_MAP_RADIUS, mapRadius + 1);
                    requestMap();
                });
        // Refresh repeats the same request the 40-tick poll sends.
        button(g, rx + 104, y, font.width(Component.translatable("chiseledblocks.admin.refresh")) + 20, 18,
                Component.translatable("chiseledblocks.admin.refresh"), Look.SECONDARY, true, this::requestMap);

        // The grid area starts below the controls row.
        int gridY = y + 26;
        int gridH = h - 26;
        // The grid is square: the smaller of the available height and 60 % of the width. With w
        // 560 and h 296, gridH is 270 and 60 % of w is 336, so the grid is 270 px.
        int gridW = Math.min(gridH, (int) (w * 0.6));

        AdminPayloads.MapResult map = AdminClient.map;
        // The side column starts 12 px right of the grid and takes the remaining width.
        int sideX = x + gridW + 12;
        int sideW = x + w - sideX;

        // Until the first map reply arrives, a placeholder square with a loading label stands in
        // for the grid.
        if (map == null) {
            UiKit.box(g, x, gridY, gridW, gridW, FIELD_FILL);
            UiKit.centred(g, font, Component.translatable("chiseledblocks.admin.loading"),
                    x + gridW / 2, gridY + gridW / 2 - 4, MUTED);
            return;
        }

        int side = map.side();
        // Cells are at least 2 px wide. A 270 px grid with side 17 gives 15 px cells, a 255 px
        // grid and a 7 px centring offset on each axis.
        int cell = Math.max(2, gridW / side);
        int gx = x + (gridW - cell * side) / 2;
        int gy = gridY + (gridW - cell * side) / 2;
        int size = cell * side;
        // Gridline gaps only once cells are big enough to spare a pixel.
        boolean gaps = cell >= 6;

        // A 3 px frame in the header colour around the cells.
        UiKit.box(g, gx - 3, gy - 3, size + 6, size + 6, HEADER_FILL);
        int loaded = 0;
        int hoveredCell = -1;
        for (int cz = 0; cz < side; cz++) {
            for (int xx = 0; xx < side; xx++) {
                // counts and loaded are row-major arrays indexed the same way: row cz, column xx.
                int index = cz * side + xx;
                int count = map.counts()[index];
                boolean isLoaded = map.loaded()[index];
                if (isLoaded) {
                    ++loaded;
                }
                // Unloaded chunks, loaded chunks with no blocks, and loaded chunks holding blocks
                // get three different fills, the last one graded by count.
                int fill = !isLoaded
                        ? 0xFF181C22
                        : count == 0 ? 0xFF2C333D : UiKit.heat(count);
                int cxPx = gx + xx * cell;
                int cyPx = gy + cz * cell;
                // With gaps the fill loses one px on the right/bottom: a clean
                // 1 px gridline at any cell size. Below that, every pixel
                // stays part of its cell.
                int inner = gaps ? cell - 1 : cell;
                g.fill(cxPx, cyPx, cxPx + inner, cyPx + inner, fill);

                // Column 0 is the chunk at centre minus radius, so each cell maps back to world
                // chunk coordinates.
                int chunkX = map.centreX() - map.radius() + xx;
                int chunkZ = map.centreZ() - map.radius() + cz;
                // The hovered cell gets a three-line tooltip: coordinates, loaded state, and
                // count.
                if (hovered(cxPx, cyPx, cell, cell)) {
                    hoveredCell = index;
                    tooltip = java.util.List.of(
                            Component.translatable("chiseledblocks.admin.map.chunk", chunkX, chunkZ).withColor(TEXT),
                            Component.translatable(isLoaded
                                            ? "chiseledblocks.admin.map.loaded"
                                            : "chiseledblocks.admin.map.unloaded")
                                    .withColor(isLoaded ? 0xFF66BB6A : MUTED),
                            Component.translatable("chiseledblocks.admin.map.count", count)
                                    .withColor(count > 0 ? UiKit.heat(count) : MUTED));
                }
                // Ids such as "cell.3.-2" let locate find a chunk's cell.
                nextId = "cell." + chunkX + "." + chunkZ;
                region(cxPx, cyPx, cell, cell, () -> selectChunk(chunkX, chunkZ), null);
            }
        }
        // Outlines are drawn after every cell, so a neighbouring cell's fill cannot paint over
        // them.
        if (hoveredCell >= 0) {
            // Column and row are recovered from the row-major index with a remainder and a
            // division by side.
            int cellX = hoveredCell % side;
            int cellZ = hoveredCell / side;
            UiKit.outline(g, gx + cellX * cell - 1, gy + cellZ * cell - 1,
                    cell + 1, cell + 1, 0xCCFFFFFF);
        }
        if (selected) {
            // The selection outline appears only while the selected chunk lies inside the grid,
            // which can move when the player moves.
            int cellX = selectedX - (map.centreX() - map.radius());
            int cellZ = selectedZ - (map.centreZ() - map.radius());
            if (cellX >= 0 && cellX < side && cellZ >= 0 && cellZ < side) {
                UiKit.outline(g, gx + cellX * cell - 1, gy + cellZ * cell - 1,
                        cell + 1, cell + 1, ACCENT);
            }
        }

        // The player marker and the north label are drawn over the finished grid.
        renderPlayerMarker(g, map, gx, gy, cell);
        UiKit.centred(g, font, Component.translatable("chiseledblocks.admin.map.north"),
                gx + size / 2, gy - 12, TEXT_DIM);

        // When fewer than 80 px remain beside the grid, the side column is not drawn.
        if (sideW < 80) {
            return;
        }
        if (selected) {
            renderChunkDetail(g, map, sideX, gridY, sideW, gridH);
        } else {
            renderMapOverview(g, map, loaded, sideX, gridY, sideW);
        }
    }

    /** Draws the local player — a dot plus a facing tick — on the grid. */
    private void renderPlayerMarker(GuiGraphics g, AdminPayloads.MapResult map, int gx, int gy, int cell) {
        // No local player means no marker.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Block coordinates divided by 16 give fractional chunk coordinates measured from the
        // grid's first column; a player at x 40 with a first column of -2 sits 2.5 + 2 = 4.5 cells
        // in.
        double cellsX = player.getX() / 16.0 - (map.centreX() - map.radius());
        double cellsY = player.getZ() / 16.0 - (map.centreZ() - map.radius());
        int px = gx + Mth.floor(cellsX * cell);
        int py = gy + Mth.floor(cellsY * cell);
        // A player outside this radius's grid gets no marker.
        if (px < gx || py < gy || px >= gx + map.side() * cell || py >= gy + map.side() * cell) {
            return; // off the edge of this radius
        }
        // In Minecraft, yaw 0 faces +Z (south), so the facing vector (-sin, cos) points down the
        // north-up grid for a player facing south.
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        double dx = -Mth.sin(yaw);
        double dz = Mth.cos(yaw);
        // The facing tick is five single pixels, 2 to 6 px out from the dot.
        for (int i = 2; i <= 6; i++) {
            int lx = px + (int) Math.round(dx * i);
            int ly = py + (int) Math.round(dz * i);
            g.fill(lx, ly, lx + 1, ly + 1, ACCENT);
        }
        // A dark 5 by 5 square under a 3 by 3 accent square keeps the dot visible on any cell
        // colour.
        g.fill(px - 2, py - 2, px + 3, py + 3, 0xFF0B1A22);
        g.fill(px - 1, py - 1, px + 2, py + 2, ACCENT);
    }

    private void renderMapOverview(GuiGraphics g, AdminPayloads.MapResult map, int loaded, int x, int y, int w) {
        int chiseled = 0;
        int chunksWithBlocks = 0;
        // Sums all the blocks and counts the chunks that hold at least one, over the whole grid.
        for (int count : map.counts()) {
            chiseled += count;
            if (count > 0) {
                ++chunksWithBlocks;
            }
        }
        // Two cards split the column, with a 6 px gap between them.
        int cardW = (w - 6) / 2;
        card(g, x, y, cardW, Component.translatable("chiseledblocks.admin.map.card.loaded"),
                String.valueOf(loaded), TEXT);
        card(g, x + cardW + 6, y, cardW, Component.translatable("chiseledblocks.admin.map.card.chiseled"),
                chiseled + " / " + chunksWithBlocks, chiseled > 0 ? ACCENT : TEXT);

        // The legend starts below the 32 px cards.
        int ly = y + 42;
        UiKit.text(g, font, Component.translatable("chiseledblocks.admin.map.legend"), x, ly, MUTED);
        ly += 14;
        legend(g, x, ly, ACCENT, Component.translatable("chiseledblocks.admin.map.you"));
        legend(g, x, ly + 14, 0xFF181C22, Component.translatable("chiseledblocks.admin.map.unloaded"));
        legend(g, x, ly + 28, 0xFF2C333D, Component.translatable("chiseledblocks.admin.map.empty"));
        // The three heat swatches show the colour UiKit.heat gives for counts of 1, 16 and 256.
        legend(g, x, ly + 42, UiKit.heat(1), Component.translatable("chiseledblocks.admin.map.few"));
        legend(g, x, ly + 56, UiKit.heat(16), Component.translatable("chiseledblocks.admin.map.some"));
        legend(g, x, ly + 70, UiKit.heat(256), Component.translatable("chiseledblocks.admin.map.many"));

        // Help text, wrapped to the column.
        int ty = ly + 92;
        // The help text is wrapped to the column width, 10 px per line.
        List<FormattedCharSequence> wrapped = font.split(
                Component.translatable("chiseledblocks.admin.map.help"), w);
        for (FormattedCharSequence line : wrapped) {
            g.drawString(font, line, x, ty, TEXT_DIM, false);
            ty += 10;
        }
    }

    /**
     * A 10 px bordered swatch with its label 16 px to the right.
     */
    private void legend(GuiGraphics g, int x, int y, int swatch, Component label) {
        UiKit.box(g, x, y, 10, 10, BORDER);
        g.fill(x + 1, y + 1, x + 9, y + 9, swatch);
        UiKit.text(g, font, label, x + 16, y + 1, TEXT);
    }

    /**
     * Side panel for the selected chunk: header, block range, and a table of its hits read from
     * AdminClient.chunk.
     */
    private void renderChunkDetail(GuiGraphics g, AdminPayloads.MapResult map, int x, int y, int w, int h) {
        UiKit.text(g, font, Component.translatable(
                        "chiseledblocks.admin.map.chunk", selectedX, selectedZ), x, y + 2, TEXT);
        int cx = x + w - 14;
        boolean hot = hovered(cx, y, 14, 12);
        UiKit.centred(g, font, Component.literal("×"), cx + 7, y + 2, hot ? TEXT : TEXT_DIM);
        // The × only clears the selection; the last chunk result stays in AdminClient.chunk.
        region(cx, y, 14, 12, () -> selected = false, null);

        // A chunk spans 16 blocks on each axis, so chunk -1 covers blocks -16 to -1.
        UiKit.text(g, font, Component.translatable("chiseledblocks.admin.map.blocks",
                        selectedX * 16, selectedZ * 16, selectedX * 16 + 15, selectedZ * 16 + 15),
                x, y + 14, TEXT_DIM);

        AdminPayloads.FindResult result = AdminClient.chunk;
        // The chunk result may be null (loading), which shows an empty table with the loading
        // text.
        List<AdminPayloads.Hit> hits = result == null ? List.of() : result.hits();
        ResourceLocation dimension = result == null ? null : result.dimension();
        // Icon column, flexible position column and TP column; the first and last have no title.
        int[] colW = {38, -1, 40};
        int[] colX = layout(x, w, colW);
        Component[] titles = {
                Component.empty(),
                Component.translatable("chiseledblocks.admin.col.position"),
                Component.empty()
        };
        // The table fills the side column below the two 14 px text lines.
        table(g, TABLE_CHUNK, x, y + 28, w, h - 28, titles, colX, colW, hits.size(), (i, rx, ry, rw, row) -> {
            AdminPayloads.Hit hit = hits.get(i);
            // Only two swatches fit the 38 px icon column, so a third material turns the second
            // slot into "+N".
            renderMaterials(g, hit.materials(), colX[0] + 2, ry + 2, 2);
            BlockPos pos = hit.pos();
            UiKit.textFit(g, font, pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
                    colX[1] + 4, ry + (ROW_H - 8) / 2, colX[2] - colX[1] - 6, TEXT);
            nextId = "tp.chunk." + i;
            button(g, colX[2] + 2, ry + 3, 34, 14,
                    Component.translatable("chiseledblocks.admin.tp"), Look.GHOST,
                    AdminClient.canTeleport, () -> teleport(dimension, pos));
        }, Component.translatable(result == null
                ? "chiseledblocks.admin.loading" : "chiseledblocks.admin.map.none"));
    }

    // -- performance tab ------------------------------------------------------

    private void renderPerf(GuiGraphics g, int x, int y, int w, int h) {
        // Controls: duration + start/stop.
        UiKit.text(g, font, Component.translatable("chiseledblocks.admin.perf.duration"), x, y + 5, MUTED);
        // The duration stepper starts 8 px after its translated label.
        int sx = x + font.width(Component.translatable("chiseledblocks.admin.perf.duration")) + 8;
        boolean running = AdminClient.perfRunning;
        // Changing the duration only moves the index; nothing is sent until the start button is
        // pressed.
        stepper(g, sx, y, 80,
                Component.translatable("chiseledblocks.admin.seconds", PERF_SECONDS[perfSecondsIndex]),
                () -> perfSecondsIndex = Math.max(0, perfSecondsIndex - 1),
                () -> perfSecondsIndex = Math.min(PERF_SECONDS.length - 1, perfSecondsIndex + 1));
        Component action = Component.translatable(running
                ? "chiseledblocks.admin.perf.stop" : "chiseledblocks.admin.perf.start");
        int bx = sx + 80 + 8;
        int bw = font.width(action) + 24;
        nextId = "perf.toggle";
        // A running profile is stopped by sending 0 seconds, otherwise the chosen duration is
        // sent; perfBusySeconds is reset first so an old busy notice disappears.
        button(g, bx, y, bw, 18, action, running ? Look.DANGER : Look.PRIMARY, true, () -> {
            AdminClient.perfBusySeconds = -1;
            PacketDistributor.sendToServer(
                    new AdminPayloads.PerfRequest(running ? 0 : PERF_SECONDS[perfSecondsIndex]));
        });

        // Progress strip beside the button.
        int px = bx + bw + 8;
        // The progress strip takes whatever width remains after the button.
        int pw = x + w - px;
        UiKit.box(g, px, y, pw, 18, FIELD_FILL);
        Component status;
        int statusColor = MUTED;
        if (running) {
            // The progress value is used as a fraction of the strip width, with at least 2 px
            // always drawn.
            float progress = AdminClient.perfProgress();
            UiKit.box(g, px, y, Math.max(2, (int) (pw * progress)), 18, UiKit.mix(ACCENT, FIELD_FILL, 0.55F));
            // Ticks become seconds at 20 ticks per second, and the elapsed seconds are capped at
            // the total.
            int totalSeconds = AdminClient.perfTotalTicks / 20;
            status = Component.translatable("chiseledblocks.admin.perf.running",
                    Math.min(totalSeconds, (int) (progress * totalSeconds)), totalSeconds);
            statusColor = TEXT;
        } else if (AdminClient.perfBusySeconds >= 0) {
            // A non-negative perfBusySeconds takes the place of the ready text while no profile
            // runs here.
            status = Component.translatable("chiseledblocks.admin.perf.busy", AdminClient.perfBusySeconds);
            statusColor = 0xFFFFCA28;
        } else {
            status = Component.translatable("chiseledblocks.admin.perf.ready");
        }
        UiKit.textFit(g, font, status, px + 8, y + 5, pw - 16, statusColor);

        // Summary cards.
        AdminPayloads.PerfReport report = AdminClient.perfReport;
        int cardsY = y + 26;
        // Three cards with two 6 px gaps share the width.
        int cardW = (w - 12) / 3;
        if (report != null) {
            // The total is converted with report.perTick, the same conversion the rows use.
            double perTickMicros = report.perTick(report.totalNanos());
            card(g, x, cardsY, cardW, Component.translatable("chiseledblocks.admin.perf.card.total"),
                    Component.translatable("chiseledblocks.admin.perf.micros",
                            micros(perTickMicros)).getString(), UiKit.cost(perTickMicros));
            card(g, x + cardW + 6, cardsY, cardW, Component.translatable("chiseledblocks.admin.perf.card.blocks"),
                    String.valueOf(report.blocks()), TEXT);
            card(g, x + 2 * (cardW + 6), cardsY, cardW, Component.translatable("chiseledblocks.admin.perf.card.window"),
                    Component.translatable("chiseledblocks.admin.perf.ticks",
                            report.ticks(), String.format(Locale.ROOT, "%.1f", report.ticks() / 20.0)).getString(), TEXT);
        } else {
            // Without a report, the three cards show their titles with a dash.
            for (int i = 0; i < 3; i++) {
                int cx0 = x + i * (cardW + 6);
                card(g, cx0, cardsY, cardW, Component.translatable(switch (i) {
                    case 0 -> "chiseledblocks.admin.perf.card.total";
                    case 1 -> "chiseledblocks.admin.perf.card.blocks";
                    default -> "chiseledblocks.admin.perf.card.window";
                }), "-", TEXT_DIM);
            }
        }

        // Hot-blocks table: total / chisel / apply / shape / save / load.
        int tableY = cardsY + 38;
        List<AdminPayloads.PerfRow> rows = report == null ? List.of() : report.rows();
        // Five cost kinds, in the column order chisel, apply, shape, save, load, matching kindKey.
        int kinds = 5;
        // Kind columns are between 40 and 58 px: with w 560, (560 - 180) / 5 = 76, which is capped
        // at 58.
        int kindW = Math.max(40, Math.min(58, (w - 180) / kinds));
        // Position is the flexible column, followed by total, the five kinds and the TP button.
        int[] colW = {-1, 74, kindW, kindW, kindW, kindW, kindW, 40};
        Component[] titles = {
                Component.translatable("chiseledblocks.admin.col.position"),
                Component.translatable("chiseledblocks.admin.col.total"),
                Component.translatable("chiseledblocks.admin.kind.chisel"),
                Component.translatable("chiseledblocks.admin.kind.apply"),
                Component.translatable("chiseledblocks.admin.kind.shape"),
                Component.translatable("chiseledblocks.admin.kind.save"),
                Component.translatable("chiseledblocks.admin.kind.load"),
                Component.empty()
        };
        int[] colX = layout(x, w, colW);
        // The biggest total anchors the heat bar.
        long maxTotal = rows.isEmpty() ? 1 : Math.max(1, rows.get(0).totalNanos());
        table(g, TABLE_PERF, x, tableY, w, y + h - tableY, titles, colX, colW, rows.size(), (i, rx, ry, rw, row) -> {
            AdminPayloads.PerfRow pr = rows.get(i);
            int ty = ry + (ROW_H - 8) / 2;
            BlockPos pos = pr.pos();
            UiKit.textFit(g, font, pos.getX() + ", " + pos.getY() + ", " + pos.getZ(),
                    colX[0] + 4, ty, colX[1] - colX[0] - 6, TEXT);

            // Total cell: heat bar behind the per-tick number.
            double totalMicrosPerTick = report.perTick(pr.totalNanos());
            // The bar's width is proportional to this row's total against maxTotal, and at least 1
            // px; a row with half the max fills half of the usable column.
            int barW = Math.max(1, (int) ((colX[2] - colX[1] - 6) * ((double) pr.totalNanos() / maxTotal)));
            g.fill(colX[1] + 2, ry + 4, colX[1] + 2 + barW, ry + ROW_H - 4,
                    UiKit.mix(UiKit.cost(totalMicrosPerTick), FILL, 0.6F));
            UiKit.text(g, font, micros(totalMicrosPerTick), colX[1] + 6, ty, UiKit.cost(totalMicrosPerTick));

            // The loop is bounded by both the five kinds and the row's own array length.
            for (int k = 0; k < kinds && k < pr.nanos().length; k++) {
                int kx = colX[2 + k];
                // A kind with zero calls shows a dash rather than a zero timing.
                if (pr.calls()[k] == 0) {
                    UiKit.text(g, font, "-", kx + 4, ty, TEXT_DIM);
                    continue;
                }
                double microsPerTick = report.perTick(pr.nanos()[k]);
                UiKit.text(g, font, micros(microsPerTick), kx + 4, ty, MUTED);
                // Hovering a kind cell shows its name and the per-tick time with its call count.
                if (hovered(kx, ry, colW[2 + k], ROW_H)) {
                    tooltip = java.util.List.of(
                            Component.translatable("chiseledblocks.admin.kind." + kindKey(k)).withColor(TEXT),
                            Component.translatable("chiseledblocks.admin.perf.detail",
                                    micros(microsPerTick), pr.calls()[k]).withColor(MUTED));
                }
            }
            nextId = "tp.perf." + i;
            // Each row teleports into its own dimension, not a shared one.
            button(g, colX[7] + 2, ry + 3, 34, 14,
                    Component.translatable("chiseledblocks.admin.tp"), Look.GHOST,
                    AdminClient.canTeleport, () -> teleport(pr.dimension(), pos));
        }, Component.translatable(report == null
                ? "chiseledblocks.admin.perf.empty" : "chiseledblocks.admin.perf.nothing"));
    }

    /**
     * Maps a kind column index to its translation key suffix; any index other than 0 to 3 gives
     * "load".
     */
    private static String kindKey(int index) {
        return switch (index) {
            case 0 -> "chisel";
            case 1 -> "apply";
            case 2 -> "shape";
            case 3 -> "save";
            default -> "load";
        };
    }

    /** Formats a microsecond-scale value compactly. */
    private static String micros(double micros) {
        // Fewer digits as values grow: 3.456 gives "3.46", 123.45 gives "123.5", and 2500 gives
        // "2500".
        return String.format(Locale.ROOT, micros < 10 ? "%.2f" : micros < 1000 ? "%.1f" : "%.0f", micros);
    }

    // -- widgets --------------------------------------------------------------

    private void card(GuiGraphics g, int x, int y, int w, Component label, String value, int valueColor) {
        // A 32 px card with a muted label line and a value line below it.
        UiKit.box(g, x, y, w, 32, FIELD_FILL);
        UiKit.textFit(g, font, label, x + 8, y + 5, w - 16, MUTED);
        UiKit.textFit(g, font, value, x + 8, y + 18, w - 16, valueColor);
    }

    private void button(GuiGraphics g, int x, int y, int w, int h,
            Component label, Look look, boolean enabled, Runnable click) {
        // A disabled button never counts as hovered.
        boolean hot = enabled && hovered(x, y, w, h);
        int fill;
        int color;
        switch (look) {
            case PRIMARY -> {
                fill = hot ? BUTTON_HOVER : BUTTON_FILL;
                color = BUTTON_LABEL;
            }
            case SECONDARY -> {
                fill = hot ? FIELD_FILL_HOVER : FIELD_FILL;
                color = TEXT;
            }
            case DANGER -> {
                fill = hot ? 0xFFF47C7A : DANGER;
                color = TEXT;
            }
            default -> { // GHOST
                // A fill of 0 stands for no fill here, and the check below skips painting it.
                fill = hot ? UiKit.mix(ACCENT, FILL, 0.7F) : 0;
                color = hot ? BUTTON_HOVER : ACCENT;
            }
        }
        // Disabled styling overrides every look.
        if (!enabled) {
            fill = FIELD_FILL;
            color = TEXT_DIM;
        }
        if (fill != 0) {
            UiKit.box(g, x, y, w, h, fill);
        }
        // An idle ghost button is only an outline; when hovered it gets the tinted fill instead.
        if (look == Look.GHOST && !hot) {
            UiKit.outline(g, x, y, w, h, UiKit.mix(ACCENT, FILL, 0.6F));
        }
        UiKit.centred(g, font, label, x + w / 2, y + (h - 8) / 2, color);
        // A disabled button registers nothing, and its latched id is dropped so it cannot attach
        // itself to a later region.
        if (enabled) {
            region(x, y, w, h, click, null);
        } else {
            nextId = null;
        }
    }

    /** Screen-space centre of a hotspot by id; null when the region isn't on
     * screen this frame (scrolled out, other tab). The "material" id resolves
     * to the filter field itself. */
    public int @Nullable [] locate(String id) {
        // The field is not a hotspot, so its centre is worked out from the field itself and only
        // while the search tab shows.
        if (id.equals("material")) {
            return tab == Tab.SEARCH
                    ? new int[]{materialField.getX() + 10, materialField.getY() + 4} : null;
        }
        // The first hotspot with a matching id wins, using positions from the most recent render.
        for (Hotspot hotspot : hotspots) {
            if (id.equals(hotspot.id())) {
                return new int[]{
                        hotspot.x() + hotspot.w() / 2, hotspot.y() + hotspot.h() / 2};
            }
        }
        return null;
    }

    /** The hotspot id to attach to the NEXT registered region (a one-frame
     * latch; regions skipped by clipping or occlusion drop theirs too). */
    private @Nullable String nextId;

    /** Button styles. */
    private enum Look {
        /**
         * PRIMARY is accent-filled, SECONDARY uses the field colours, GHOST is outlined and DANGER
         * is red.
         */
        PRIMARY, SECONDARY, GHOST, DANGER
    }

    /** A segmented selector. Returns its x after the control, so rows can keep
     * flowing right. */
    private int segmented(GuiGraphics g, int x, int y, Component[] labels, int active, IntConsumer select) {
        // Each segment is its label width plus 18 px, and the control's box adds 2 px of padding
        // on each side.
        int total = 0;
        for (Component label : labels) {
            total += font.width(label) + 18;
        }
        UiKit.box(g, x, y, total + 4, 18, FIELD_FILL);
        int sx = x + 2;
        for (int i = 0; i < labels.length; i++) {
            int w = font.width(labels[i]) + 18;
            boolean hot = hovered(sx, y + 2, w, 14);
            if (i == active) {
                UiKit.box(g, sx, y + 2, w, 14, BUTTON_FILL);
            } else if (hot) {
                UiKit.box(g, sx, y + 2, w, 14, FIELD_FILL_HOVER);
            }
            UiKit.centred(g, font, labels[i], sx + w / 2, y + 5,
                    i == active ? BUTTON_LABEL : (hot ? TEXT : MUTED));
            int choice = i;
            // Ids "segment.0" to "segment.2" let locate find each scope button.
            nextId = "segment." + i;
            region(sx, y + 2, w, 14, () -> select.accept(choice), null);
            sx += w;
        }
        // The caller places the next control right after this one, e.g. the radius stepper 8 px
        // further.
        return x + total + 4;
    }

    /** A -/value/+ stepper with clickable ends and mouse-wheel stepping on the
     * value. */
    private void stepper(GuiGraphics g, int x, int y, int w,
            Component value, Runnable dec, Runnable inc) {
        UiKit.box(g, x, y, w, 18, FIELD_FILL);
        for (int edge = 0; edge < 2; edge++) {
            // Edge 0 is the minus end on the left and edge 1 the plus end on the right, each 18 px
            // square.
            int bx = edge == 0 ? x : x + w - 18;
            boolean hot = hovered(bx, y, 18, 18);
            if (hot) {
                UiKit.box(g, bx, y, 18, 18, FIELD_FILL_HOVER);
            }
            UiKit.centred(g, font, Component.literal(edge == 0 ? "-" : "+"),
                    bx + 9, y + 5, hot ? ACCENT : MUTED);
            region(bx, y, 18, 18, edge == 0 ? dec : inc, null);
        }
        UiKit.centred(g, font, value, x + w / 2, y + 5, TEXT);
        // The middle area is scroll-only: wheel up (positive delta) runs inc and wheel down runs
        // dec, one step per event.
        region(x + 18, y, w - 36, 18, null, delta -> (delta > 0 ? inc : dec).run());
    }

    /**
     * Paints up to {@code max} material swatches for a cell; when more exist
     * the last swatch becomes "+N". The cell's block names show on hover.
     */
    private void renderMaterials(GuiGraphics g, List<ResourceLocation> materials, int x, int y, int max) {
        for (int i = 0; i < Math.min(max, materials.size()); i++) {
            // When materials outnumber slots, the last slot shows how many are left: with max 4
            // and 6 materials, three icons are drawn and then "+3".
            if (i == max - 1 && materials.size() > max) {
                UiKit.text(g, font, "+" + (materials.size() - max + 1), x + i * 17 + 3, y + 4, MUTED);
                break;
            }
            renderIcon(g, materials.get(i), x + i * 17, y);
        }
        // One hover test over the whole swatch strip lists every material.
        if (hovered(x, y, max * 17, 16) && !materials.isEmpty()) {
            List<Component> names = new ArrayList<>();
            for (ResourceLocation id : materials) {
                names.add(BuiltInRegistries.BLOCK.get(id).getName().withColor(TEXT));
            }
            tooltip = names;
        }
    }

    private void renderIcon(GuiGraphics g, ResourceLocation id, int x, int y) {
        // Item stacks are cached per id for the life of this screen, so each block's stack is
        // built once.
        ItemStack stack = icons.computeIfAbsent(id,
                key -> new ItemStack(BuiltInRegistries.BLOCK.get(key)));
        // Blocks without an item form give an empty stack, which is skipped.
        if (!stack.isEmpty()) {
            g.renderItem(stack, x, y);
        }
    }

    // -- columns --------------------------------------------------------------

    /** Resolves column start x positions; a width of {@code -1} takes the rest. */
    private static int[] layout(int x, int w, int[] widths) {
        // 6 px is held back on the right for the scrollbar gutter.
        int usable = w - 6; // scrollbar gutter
        int fixed = 0;
        for (int width : widths) {
            // Only fixed widths are summed; -1 contributes nothing.
            fixed += Math.max(0, width);
        }
        int[] positions = new int[widths.length];
        int cursor = x;
        for (int i = 0; i < widths.length; i++) {
            positions[i] = cursor;
            // The flexible column gets what is left, but at least 40 px; for the search table with
            // w 560 that is 554 - 230 = 324. The resolved width is written back into the caller's
            // array.
            int width = widths[i] < 0 ? Math.max(40, usable - fixed) : widths[i];
            widths[i] = width;
            cursor += width;
        }
        return positions;
    }

    /**
     * Paints one row: its index, the row's left x and top y, its width without the gutter, and
     * whether the cursor is over it.
     */
    private interface RowPainter {
        void paint(int index, int x, int y, int w, boolean hot);
    }

    /**
     * Draws a header band + scrollable rows and registers hotspots for every
     * visible row. Wheel scrolls the table it hovers; a dragged scrollbar
     * thumb moves it.
     */
    private void table(GuiGraphics g, int id, int x, int y, int w, int h,
            Component[] titles, int[] colX, int[] colW, int rows, RowPainter row, Component empty) {
        // The header band and column titles are drawn even when the body has no room.
        UiKit.box(g, x, y, w, TABLE_HEADER_H, FIELD_FILL);
        for (int i = 0; i < titles.length; i++) {
            UiKit.textFit(g, font, titles[i], colX[i] + 4, y + 3, colW[i] - 6, MUTED);
        }

        int bodyY = y + TABLE_HEADER_H + 2;
        int bodyH = h - TABLE_HEADER_H - 2;
        // With no room for a body, the table registers no regions and leaves its cached scrollbar
        // geometry untouched.
        if (bodyH <= 0) {
            return;
        }
        if (rows == 0) {
            // The empty message sits at most 30 px below the top of the body.
            UiKit.centred(g, font, empty, x + w / 2, bodyY + Math.min(bodyH / 2, 30), TEXT_DIM);
            // Clearing the track makes any drag in progress on this table do nothing.
            scrollTracks[id] = null;
            return;
        }

        // 30 rows make 600 px of content; in a 200 px body that allows up to 400 px of scroll.
        int content = rows * ROW_H;
        double maxScroll = Math.max(0, content - bodyH);
        // The offset is clamped on every frame, so a shorter result after a search pulls it back
        // into range.
        scroll[id] = Mth.clamp(scroll[id], 0, maxScroll);
        // Set before the rows are painted, so every hover test and region registered by the rows
        // is clipped to the body.
        clip = new int[]{x, bodyY, w, bodyH};
        g.enableScissor(x, bodyY, x + w, bodyY + bodyH);
        // The first row that is at least partly visible; at scroll 45 it is row 2, drawn at bodyY
        // - 5 with its top cut off by the scissor.
        int first = (int) (scroll[id] / ROW_H);
        for (int i = first; i < rows; i++) {
            int ry = bodyY + i * ROW_H - (int) scroll[id];
            // Rows stop once one would start below the body.
            if (ry >= bodyY + bodyH) {
                break;
            }
            boolean hot = hovered(x, ry, w - 6, ROW_H);
            // Odd rows get a faint stripe, and a hovered row a stronger tint on top.
            if (i % 2 == 1) {
                g.fill(x, ry, x + w - 6, ry + ROW_H, 0x08FFFFFF);
            }
            if (hot) {
                g.fill(x, ry, x + w - 6, ry + ROW_H, 0x14FFFFFF);
            }
            row.paint(i, x, ry, w - 6, hot);
        }
        // The clip is cleared, so the wheel region below is registered over the whole body
        // unclipped.
        g.disableScissor();
        clip = null;

        // One wheel notch moves two rows, 40 px: a positive delta scrolls toward the top, clamped
        // to the valid range.
        region(x, bodyY, w, bodyH, null, delta ->
                scroll[id] = Mth.clamp(scroll[id] - delta * ROW_H * 2, 0, maxScroll));
        if (maxScroll > 0) {
            // Scrollbar.
            int trackX = x + w - 4;
            // The thumb's length is proportional to the visible share, at least 14 px; a 200 px
            // body over 600 px of content gives 66 px.
            int thumbH = Math.max(14, bodyH * bodyH / content);
            // The thumb travels the track minus its own length in step with the scroll fraction.
            int thumbY = bodyY + (int) ((bodyH - thumbH) * (scroll[id] / maxScroll));
            g.fill(trackX, bodyY, trackX + 3, bodyY + bodyH, FIELD_FILL);
            // The whole right gutter is the lever zone — clicking the track
            // warps the lever there.
            boolean hot = hovered(trackX - 2, bodyY, 7, bodyH) || dragTable == id;
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, hot ? ACCENT : TEXT_DIM);
            // Cached so that dragTo can map cursor positions to offsets between frames.
            scrollTracks[id] = new int[]{bodyY, bodyH, thumbH, (int) maxScroll};
            // The 7 px gutter region starts a drag and immediately moves the thumb under the
            // cursor.
            region(trackX - 2, bodyY, 7, bodyH, () -> {
                dragTable = id;
                dragTo(id, mouseY);
            }, null);
        } else {
            scrollTracks[id] = null;
        }
    }

    /** Cached scrollbar geometry {@code {trackY, trackH, thumbH, maxScroll}}
     * per table id; {@code null} when all rows fit. */
    private final int[][] scrollTracks = new int[3][];

    /**
     * Maps a cursor y to a scroll offset that centres the thumb on the cursor. With trackY 100,
     * trackH 200, thumbH 66 and cursor 150, t = (150 - 100 - 33) / 134, about 0.127, which gives
     * about 51 px of a 400 px range.
     */
    private void dragTo(int id, double my) {
        int[] scrollTrack = scrollTracks[id];
        if (scrollTrack == null) {
            return;
        }
        double t = (my - scrollTrack[0] - scrollTrack[2] / 2.0) / Math.max(1, scrollTrack[1] - scrollTrack[2]);
        scroll[id] = Mth.clamp(t, 0, 1) * scrollTrack[3];
    }

    // -- input ----------------------------------------------------------------

    private boolean hovered(int x, int y, int w, int h) {
        // First the plain rectangle test against the cursor captured for this frame.
        if (!(mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h)) {
            return false;
        }
        // An open dropdown occludes whatever it paints over — hover must stop
        // at its edges, not just its clickables.
        if (overlay != null
                && mouseX >= overlay[0] && mouseX < overlay[0] + overlay[2]
                && mouseY >= overlay[1] && mouseY < overlay[1] + overlay[3]) {
            return false;
        }
        // While a table body paints, the cursor must also be inside the clip, so rows scrolled out
        // of view never look hovered.
        return clip == null || (mouseX >= clip[0] && mouseX < clip[0] + clip[2]
                && mouseY >= clip[1] && mouseY < clip[1] + clip[3]);
    }

    /**
     * Registers a hit region for this frame, clipped and occlusion-checked, and attaches the
     * latched nextId to it.
     */
    private void region(int x, int y, int w, int h, @Nullable Runnable click, @Nullable DoubleConsumer scroll) {
        // Regions registered while a table body renders are clipped to its rect:
        // rows mid-scroll stay clickable only where they're seen.
        if (clip != null) {
            // The region is cut down to its intersection with the clip rectangle.
            int x1 = Math.max(x, clip[0]);
            int y1 = Math.max(y, clip[1]);
            int x2 = Math.min(x + w, clip[0] + clip[2]);
            int y2 = Math.min(y + h, clip[1] + clip[3]);
            // Clipped right out of view → drop the latched id too; it must not
            // migrate to (and shadow) a later region.
            if (x2 <= x1 || y2 <= y1) {
                nextId = null;
                return;
            }
            x = x1;
            y = y1;
            w = x2 - x1;
            h = y2 - y1;
        }
        // Nothing clickable that lies wholly behind an open dropdown is
        // registered. Scroll-only regions pass.
        if (overlay != null && click != null
                && x >= overlay[0] && x + w <= overlay[0] + overlay[2]
                && y >= overlay[1] && y + h <= overlay[1] + overlay[3]) {
            nextId = null;
            return;
        }
        // The latch is consumed by exactly one region.
        hotspots.add(new Hotspot(x, y, w, h, click, scroll, nextId));
        nextId = null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button activates regions, and the walk runs from last registered to first
        // so that later, top-most regions win.
        if (button == 0) {
            for (int i = hotspots.size() - 1; i >= 0; i--) {
                Hotspot spot = hotspots.get(i);
                if (spot.click != null && spot.contains(mouseX, mouseY)) {
                    // Plays the vanilla UI click sound before the action runs.
                    Minecraft.getInstance().getSoundManager().play(
                                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    spot.click.run();
                    return true;
                }
            }
        }
        // Only the search tab owns the filter field; any other click drops its
        // focus.
        if (tab == Tab.SEARCH && materialField.isMouseOver(mouseX, mouseY)) {
            // Passing the click to Screen lets it focus the field and place the cursor in it.
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Any other click drops focus from the field, which also closes the dropdown.
        materialField.setFocused(false);
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a scrollbar drag is active, movement only moves that table.
        if (dragTable >= 0) {
            dragTo(dragTable, mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any button's release ends the drag.
        dragTable = -1;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The first region from the top that has a scroll handler takes the wheel, e.g. a
        // stepper's value area or a table body.
        for (int i = hotspots.size() - 1; i >= 0; i--) {
            Hotspot spot = hotspots.get(i);
            if (spot.scroll != null && spot.contains(mouseX, mouseY)) {
                spot.scroll.accept(scrollY);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (tab == Tab.SEARCH && materialField.isFocused()) {
            // Enter runs the filter (and commits the top suggestion if the
            // typed text has no namespace separator yet).
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Only text without a namespace separator is replaced by the top suggestion; a
                // typed "minecraft:stone" is searched as it is.
                if (!suggestions.isEmpty() && !material.contains(":")) {
                    materialField.setValue(suggestions.get(0).toString());
                }
                materialField.setFocused(false);
                setFocused(null);
                search();
                return true;
            }
            // Escape with the field focused only drops its focus; a second Escape reaches Screen's
            // handling.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                materialField.setFocused(false);
                setFocused(null);
                return true;
            }
        }
        // Other keys, and every key while the field is not focused, go through Screen's normal
        // handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
