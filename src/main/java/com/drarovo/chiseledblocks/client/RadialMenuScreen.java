package com.drarovo.chiseledblocks.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.ChiselShape;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.network.ToolOptionPayload;
import com.drarovo.chiseledblocks.network.UndoPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The in-world radial menu: a wheel of up to {@link #PAGE} options for the held
 * tool, with side buttons around it. The wedge ring grows out from the inner
 * circle when opened; the hovered wedge brightens and its label is drawn beside
 * it. Because the game keeps running while it is open, the wheel scales down
 * with the window so it never outgrows the view.
 *
 * <p>Moving the mouse only highlights; a click selects, and releasing the menu
 * key picks the hovered wedge and closes.</p>
 */
public final class RadialMenuScreen extends Screen {
    /** Wedges per page; longer option lists are split into pages. */
    public static final int PAGE = 12;

    private static final float INNER = 26f;
    private static final float OUTER = 60f;

    /** Distance from the centre for the wedge icons, set between the rings. */
    private static final float ICON_RADIUS = 43f;

    /**
     * Radians trimmed from each side of every wedge.
     */
    private static final float GAP = 0.02f;

    /** Side-button size, spacing, and the offset of the side columns from the centre. */
    private static final int BUTTON = 24;
    private static final int BUTTON_STEP = 34;
    private static final int ROW_STEP = 28;
    private static final float COLUMN_OFFSET = 88f;

    /** Size of the centred size-slider box. */
    private static final int SLIDER_W = 90;
    private static final int SLIDER_H = 14;

    /**
     * Shared offset below the centre for both the bottom row and the slider.
     */
    private static final float ROW_OFFSET = 74f;

    /** Ticks the opening animation takes. */
    private static final float OPENING = 6f;

    /**
     * The 0x66 alpha leaves the wedges translucent. Even indices get the lighter shade.
     */
    private static final int WEDGE_DARK = 0x66404040;
    private static final int WEDGE_LIGHT = 0x66595959;
    private static final int WEDGE_CURRENT_DARK = 0x6640FF40;
    private static final int WEDGE_CURRENT_LIGHT = 0x6659FF59;
    private static final int WEDGE_HOVER = 0x66FFFFFF;

    private static final int ICON = 0xFFFFFFFF;
    private static final int ICON_CURRENT = 0xFF66FF66;

    private record Option(Component label, RadialIcons.Icon icon, Runnable action) {}

    private record SideButton(String id, Component label, RadialIcons.Icon icon, java.util.function.BooleanSupplier toggled, Runnable action) {}

    private enum Place {LEFT, RIGHT, BOTTOM}

    private final List<Option> all = new ArrayList<>();
    private final List<Option> options = new ArrayList<>();
    private final List<SideButton> left = new ArrayList<>();
    private final List<SideButton> right = new ArrayList<>();
    private final List<SideButton> bottom = new ArrayList<>();
    private ItemStack held = ItemStack.EMPTY;
    private int page;
    /**
     * currentAll indexes all and current indexes options; -1 means nothing is marked.
     */
    private int currentAll = -1;
    private int current = -1;
    private @Nullable Component emptyHint;
    private @Nullable SizeSlider slider;
    /**
     * Null when the tool has no slider.
     */
    private int @Nullable [] sliderValues;
    private int sliderIndex;
    private @Nullable IntConsumer sliderAction;
    private Component sliderLabel = Component.empty();

    /**
     * Uniform shrink applied to the whole wheel so it always fits the window.
     * Chosen in {@link #init}, capped at full size on large screens.
     */
    private float menuScale = 1f;

    /** Whole ticks since opening; {@link #render} adds the partial tick to read smoothly. */
    private int ticksOpen;
    private int hovered = -1;
    private @Nullable SideButton hoveredButton;

    private RadialMenuScreen() {
        super(Component.translatable("chiseledblocks.radial.title"));
    }

    /** The menu for the held tool; null if the stack is not one we can drive. */
    public static @Nullable RadialMenuScreen forItem(ItemStack held) {
        RadialMenuScreen screen = new RadialMenuScreen();
        // A copy, so the centred item is not changed by later edits to the held stack.
        screen.held = held.copy();
        if (held.getItem() instanceof ChiselItem) {
            ChiselSettings s = ChiselItem.settings(held);
            for (ChiselMode mode : ChiselMode.values()) {
                // Locale.ROOT keeps the translation keys the same whatever the default locale is.
                screen.all.add(new Option(Component.translatable("chiseledblocks.mode." + mode.name().toLowerCase(Locale.ROOT)),
                        RadialIcons.mode(mode),
                        () -> send(ToolOptionPayload.Option.CHISEL_MODE, mode.ordinal())));
            }
            // Options are added in values() order, so the ordinal is also the index into all.
            screen.currentAll = s.mode().ordinal();
            screen.slider(ChiselShape.SIZES, s.size(), "chiseledblocks.radial.size",
                    size -> send(ToolOptionPayload.Option.CHISEL_SIZE, size));
            screen.undoButtons();
            screen.mirrorButton();
        } else if (held.getItem() instanceof PatternItem) {
            for (PatternMode mode : PatternMode.values()) {
                screen.all.add(new Option(mode.displayName(), RadialIcons.pattern(mode),
                        () -> send(ToolOptionPayload.Option.PATTERN_MODE, mode.ordinal())));
            }
            screen.currentAll = PatternItem.mode(held).ordinal();
            screen.undoButtons();
        } else if (held.getItem() instanceof PixelBagItem bag) {
            // every material in the bag, split into pages of PAGE wedges
            BagContents contents = PixelBagItem.contents(held);
            for (int i = 0; i < contents.entries().size(); i++) {
                BagContents.Entry entry = contents.entries().get(i);
                // Captures the loop index for the lambda. The server is sent the entry's position
                // in the bag.
                int slot = i;
                screen.all.add(new Option(bag.describeEntry(entry),
                        RadialIcons.item(PixelItem.of(entry.material(), 1)),
                        () -> send(ToolOptionPayload.Option.BAG_MATERIAL, slot)));
            }
            if (contents.isEmpty()) {
                screen.emptyHint = Component.translatable("chiseledblocks.bag.empty");
            } else {
                // open the page holding the current material
                screen.currentAll = contents.selected();
                // Opens the page holding the selection, e.g. slot 13 opens page 1.
                screen.page = contents.selected() / PAGE;
            }
            screen.undoButtons();
            screen.mirrorButton();
            // Must run after the entries are added, since it depends on pageCount. Mirror is
            // inserted at index 0, so the order is mirror, previous, next.
            screen.pageButtons();
            screen.placementRow();
        } else if (held.getItem() instanceof SawItem) {
            int current = SawItem.thickness(held);
            for (int pixels : ChiselShape.SIZES) {
                screen.all.add(new Option(Component.translatable("chiseledblocks.saw.thickness", pixels),
                        RadialIcons.slice(pixels),
                        () -> send(ToolOptionPayload.Option.SAW_THICKNESS, pixels)));
                // currentAll is set only when the thickness equals one of SIZES. Otherwise no
                // wedge is marked.
                if (pixels == current) {
                    screen.currentAll = screen.all.size() - 1;
                }
            }
            screen.undoButtons();
        } else if (held.getItem() instanceof PixelItem) {
            for (PlacementMode mode : PlacementMode.values()) {
                screen.all.add(new Option(PlacementControl.name(mode), RadialIcons.placement(mode),
                        () -> PlacementControl.set(mode)));
            }
            screen.currentAll = PlacementControl.mode().ordinal();
            screen.undoButtons();
            screen.mirrorButton();
        } else {
            return null;
        }
        screen.showPage();
        return screen;
    }

    /** The left column: undo and redo. */
    private void undoButtons() {
        left.add(new SideButton("undo", Component.translatable("chiseledblocks.radial.undo"),
                RadialIcons.undo(false), () -> false,
                () -> PacketDistributor.sendToServer(new UndoPayload(false))));
        left.add(new SideButton("redo", Component.translatable("chiseledblocks.radial.redo"),
                RadialIcons.undo(true), () -> false,
                () -> PacketDistributor.sendToServer(new UndoPayload(true))));
    }

    /** The mirror side button: cycles the symmetry; its glyph shows the current one's name. */
    private void mirrorButton() {
        Symmetry current = PlayerSymmetry.client();
        SideButton mirror = new SideButton("mirror",
                Component.translatable("chiseledblocks.symmetry.set", SymmetryControl.name(current)),
                RadialIcons.text(SymmetryControl.name(current)),
                () -> PlayerSymmetry.client() != Symmetry.NONE,
                () -> {
                    Symmetry[] values = Symmetry.values();
                    // Cycles through every symmetry and wraps from the last back to the first.
                    SymmetryControl.set(values[(PlayerSymmetry.client().ordinal() + 1) % values.length]);
                    // rebuild so the button shows the new mode's name
                    right.removeIf(b -> b.id().equals("mirror"));
                    // The button is removed and re-added so its label and glyph show the new
                    // symmetry. It is re-inserted at index 0, so the right column keeps its order.
                    mirrorButton();
                });
        // placed above the page arrows so it stays put when rebuilt
        right.add(0, mirror);
    }

    /** Adds the prev/next page-turn arrows when the wheel actually has pages. */
    private void pageButtons() {
        if (pageCount() <= 1) {
            return;
        }
        right.add(new SideButton("page.prev",
                Component.translatable("chiseledblocks.radial.page.previous"),
                RadialIcons.arrow(false), () -> false, () -> turnPage(-1)));
        right.add(new SideButton("page.next",
                Component.translatable("chiseledblocks.radial.page.next"),
                RadialIcons.arrow(true), () -> false, () -> turnPage(1)));
    }

    /** The bottom row: one button per placement mode, lit for the active one. */
    private void placementRow() {
        for (PlacementMode mode : PlacementMode.values()) {
            bottom.add(new SideButton("place." + mode.name().toLowerCase(Locale.ROOT),
                    PlacementControl.name(mode), RadialIcons.placement(mode),
                    () -> PlacementControl.mode() == mode, () -> PlacementControl.set(mode)));
        }
    }

    private void slider(int[] values, int currentValue, String labelKey, IntConsumer action) {
        sliderValues = values;
        sliderAction = action;
        sliderLabel = Component.translatable(labelKey);
        // Falls back to index 0 when the current value is not among the values. With duplicates
        // the last match wins.
        sliderIndex = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == currentValue) {
                sliderIndex = i;
            }
        }
    }

    private static void send(ToolOptionPayload.Option option, int value) {
        PacketDistributor.sendToServer(new ToolOptionPayload(option, value));
    }

    private int pageCount() {
        // Ceiling division with a floor of one page: 0 entries give 1 page, 25 give 3.
        return Math.max(1, (all.size() + PAGE - 1) / PAGE);
    }

    /** 0-based current page of a paginated menu (0 for every tool without pages). */
    public int page() {
        return page;
    }

    private void turnPage(int by) {
        // Wraps in both directions, so going back from page 0 lands on the last page.
        page = Math.floorMod(page + by, pageCount());
        showPage();
    }

    private void showPage() {
        // The page set in forItem comes from the stored selection and may be out of range.
        // Clamping keeps the subList bounds valid.
        page = Mth.clamp(page, 0, pageCount() - 1);
        options.clear();
        options.addAll(all.subList(
                Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE)));
        // current is page-relative and is -1 when the selected option is on another page. For
        // example, currentAll 14 on page 1 gives 2.
        int within = currentAll - page * PAGE;
        current = within >= 0 && within < options.size() ? within : -1;
    }

    @Override
    protected void init() {
        super.init();
        // fit the wheel and every side panel inside the window, never above full size
        float bottomHalf = bottom.size() * ROW_STEP / 2f + 8f;
        // 88 + 12 + 8 = 108, the half width taken by the side columns. A wider bottom row
        // overrides it.
        float fitHalf = Math.max(COLUMN_OFFSET + BUTTON / 2f + 8f, bottomHalf);
        float fitHeight = 102f;
        // The wheel is shrunk only when the window is short of room. With a GUI size of 320x240
        // and fitHalf 108, the ratios are 1.41 and 1.10, so the scale stays 1. At a height of 200
        // it becomes (100 - 8) / 102 ≈ 0.90.
        menuScale = Math.min(1f,
                Math.min((width / 2f - 8f) / fitHalf, (height / 2f - 8f) / fitHeight));
        if (sliderValues != null) {
            // centred under the wheel; rides the shared scale
            int sx = Math.round(width / 2f - SLIDER_W * menuScale / 2f);
            int sy = Math.round(height / 2f + ROW_OFFSET * menuScale);
            // Only the width follows the menu scale; the height stays at SLIDER_H.
            slider = new SizeSlider(sx, sy, Math.round(SLIDER_W * menuScale), SLIDER_H);
            // Registered for input only. render() draws the slider itself so its alpha can follow
            // the opening fade.
            addWidget(slider);
        }
    }

    @Override
    public void tick() {
        ticksOpen++;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the menu is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // transparent
    }

    private float cx() {
        return width / 2f;
    }

    private float cy() {
        return height / 2f;
    }

    private List<SideButton> buttons(Place place) {
        return switch (place) {
            case LEFT -> left;
            case RIGHT -> right;
            case BOTTOM -> bottom;
        };
    }

    /**
     * The screen box {x, y, size} of button {@code index} of a side panel. The
     * side columns are centred vertically beside the wheel and the bottom row is
     * centred below it; offsets scale with the menu about the centre.
     */
    private int[] boxOf(Place place, int index, int count) {
        float ox;
        float oy;
        if (place == Place.BOTTOM) {
            // Row width is count buttons minus one trailing spacing. With 3 buttons it is 84 - 4 =
            // 80, so the tiles start at -40, -12 and 16, and the last one ends at 40.
            float row = count * ROW_STEP - (ROW_STEP - BUTTON);
            ox = -row / 2f + index * ROW_STEP;
            oy = ROW_OFFSET;
        } else {
            float anchor = place == Place.LEFT ? -COLUMN_OFFSET : COLUMN_OFFSET;
            ox = anchor - BUTTON / 2f;
            // Same centring for columns: 2 buttons span 68 - 10 = 58, so they sit at -29 and 5.
            oy = -(count * BUTTON_STEP - (BUTTON_STEP - BUTTON)) / 2f + index * BUTTON_STEP;
        }
        return new int[] {Math.round(cx() + ox * menuScale), Math.round(cy() + oy * menuScale), Math.round(BUTTON * menuScale)};
    }

    /**
     * Screen pixel at the centre of a control, or null when it is absent from
     * this screen. Uses the same layout as {@link #init} and {@link #boxOf}.
     * Option ids are {@code "option.<wedge index>"} and point at the wedge's
     * icon; everything else is a button id.
     */
    public int @Nullable [] locate(String id) {
        if (id.startsWith("option.")) {
            // A suffix that is not a number throws NumberFormatException instead of returning
            // null.
            int index = Integer.parseInt(id.substring("option.".length()));
            if (index < 0 || index >= options.size()) {
                return null;
            }
            float mid = wedgeMiddle(index);
            // Uses the final icon radius, ignoring the opening drift, so it points where the icon
            // rests once opened.
            return new int[] {Math.round(cx() + Mth.cos(mid) * ICON_RADIUS * menuScale),
                    Math.round(cy() + Mth.sin(mid) * ICON_RADIUS * menuScale)};
        }
        for (Place place : Place.values()) {
            List<SideButton> buttons = buttons(place);
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).id().equals(id)) {
                    int[] box = boxOf(place, i, buttons.size());
                    return new int[] {box[0] + box[2] / 2, box[1] + box[2] / 2};
                }
            }
        }
        return null;
    }

    private float wedgeStep() {
        // At least one, so an empty menu divides by one rather than by zero.
        return Mth.TWO_PI / Math.max(1, options.size());
    }

    private float wedgeMiddle(int index) {
        // With a single option the step is a full turn, and a half step would put its middle at
        // the bottom, so it is pinned to the top.
        return options.size() == 1 ? -Mth.HALF_PI : -Mth.HALF_PI + (index + 0.5f) * wedgeStep();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoverAt(mouseX, mouseY);
        // the wedges bloom out from the centre (no background dim, so it never reads as a pause)
        float eased = Mth.clamp((ticksOpen + partialTick) / OPENING, 0f, 1f);
        // Ease-out quadratic: halfway through (3 ticks) eased is 0.75.
        eased = 1f - (1f - eased) * (1f - eased);
        float cx = cx();
        float cy = cy();

        // the pop-in renders under the fitting scale, about the centre
        float scale = menuScale * (0.6f + 0.4f * eased);
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0f);
        graphics.pose().scale(scale, scale, 1f);
        graphics.pose().translate(-cx, -cy, 0f);

        renderWheel(graphics, cx, cy, ticksOpen + partialTick);
        renderIcons(graphics, cx, cy, eased);
        // the held item sits centred on the wheel; the page label sits just under the ring
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0f);
        graphics.pose().scale(1.8f, 1.8f, 1f);
        // The 16-pixel item is drawn at -8 so it centres on the wheel; scaled by 1.8 it spans
        // about 29 pixels.
        graphics.renderItem(held, -8, -8);
        graphics.pose().popPose();
        if (pageCount() > 1) {
            Component pageLabel = Component.translatable("chiseledblocks.radial.page",
                    page + 1, pageCount());
            graphics.drawCenteredString(this.font, pageLabel, (int) cx, (int) (cy + OUTER + 3f), 0xFFDDDDDD);
        }
        renderHoveredLabel(graphics, cx, cy);
        graphics.pose().popPose();

        renderButtons(graphics, eased);
        if (slider != null) {
            slider.setAlpha(eased);
            slider.render(graphics, mouseX, mouseY, partialTick);
        }

        if (hoveredButton != null) {
            graphics.renderTooltip(this.font, hoveredButton.label(), mouseX, mouseY);
        }
    }

    private void renderWheel(GuiGraphics graphics, float cx, float cy, float time) {
        Matrix4f pose = graphics.pose().last().pose();
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        // An empty menu still draws one full dark ring.
        int n = Math.max(1, options.size());
        float step = wedgeStep();
        for (int i = 0; i < n; i++) {
            // each wedge blooms on its own offset, so the ring fills in around the centre
            float blossom = Mth.clamp((time - i * 0.5f) / 3f, 0f, 1f);
            float outer = INNER + (OUTER - INNER) * blossom;

            boolean parity = i % 2 == 0;
            int tint = options.isEmpty() ? WEDGE_DARK
                    : i == hovered ? WEDGE_HOVER
                    : i == current ? (parity ? WEDGE_CURRENT_LIGHT : WEDGE_CURRENT_DARK)
                    : (parity ? WEDGE_LIGHT : WEDGE_DARK);
            // A lone wedge gets no gap so its ring closes. Otherwise each edge is trimmed by GAP
            // radians.
            float gap = n > 1 ? GAP : 0f;
            float a0 = -Mth.HALF_PI + i * step + gap;
            float a1 = -Mth.HALF_PI + (i + 1) * step - gap;
            sector(buffer, pose, cx, cy, INNER, outer, a0, a1, tint);
        }
        // Draws the batched wedge quads now so the icons and text drawn next land on top of them.
        graphics.flush();
    }

    private void renderIcons(GuiGraphics graphics, float cx, float cy, float eased) {
        if (options.isEmpty()) {
            if (emptyHint != null) {
                graphics.drawCenteredString(this.font, emptyHint, (int) cx, (int) (cy + OUTER + 6f), 0xFFFFFFFF);
            }
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            float mid = wedgeMiddle(i);
            // the icon starts at the inner ring and drifts out to its slice as it blooms
            float radius = INNER + (ICON_RADIUS - INNER) * eased;
            int icx = Math.round(cx + Mth.cos(mid) * radius) - 8;
            int icy = Math.round(cy + Mth.sin(mid) * radius) - 8;
            int tint = i == current ? ICON_CURRENT : ICON;
            options.get(i).icon().draw(graphics, this.font, icx, icy, tint);
        }
    }

    private void renderHoveredLabel(GuiGraphics graphics, float cx, float cy) {
        if (hovered < 0) {
            return;
        }
        Component label = options.get(hovered).label();
        float mid = wedgeMiddle(hovered);
        float dx = Mth.cos(mid);
        float dy = Mth.sin(mid);
        float lx = cx + dx * (OUTER + 6f);
        float ly = cy + dy * (OUTER + 6f);

        int width = this.font.width(label);
        // Labels near the vertical axis are centred. On the right they start at the anchor, and on
        // the left they end at it, so the text always runs away from the wheel.
        int x = Math.abs(dx) < 0.3f ? Math.round(lx - width / 2f) : dx > 0 ? Math.round(lx) : Math.round(lx - width);
        // dy shifts the text baseline: a label at the top is raised 8 pixels, one at the bottom
        // sits at the anchor.
        int y = Math.round(ly - 4f + dy * 4f);
        // This local width hides the screen's width field.
        graphics.drawString(this.font, label, x, y, hovered == current ? ICON_CURRENT : 0xFFFFFFFF, true);
    }

    /** Side-panel buttons: a faint solid tile + the action's glyph, alpha-faded with the intro. */
    private void renderButtons(GuiGraphics graphics, float eased) {
        // dim the buttons while a wedge is hovered so they don't distract from the choice
        float fade = eased * (hovered >= 0 ? 0.45f : 1f);
        // each tile starts at the centre and moves out to its spot as the menu opens
        for (Place place : Place.values()) {
            List<SideButton> buttons = buttons(place);
            for (int i = 0; i < buttons.size(); i++) {
                SideButton button = buttons.get(i);
                int[] box = boxOf(place, i, buttons.size());
                // Tiles slide out from the centre and reach their box when eased is 1.
                int x = Math.round(cx() + (box[0] - cx()) * eased);
                int y = Math.round(cy() + (box[1] - cy()) * eased);
                int s = box[2];
                boolean hot = button == hoveredButton;
                // Hover wins over the toggled state, which wins over the plain tile.
                int fill = hot ? 0xA0FFFFFF : button.toggled().getAsBoolean() ? 0x9040A040 : 0x90000000;
                graphics.fill(x, y, x + s, y + s, withAlpha(fill, fade));
                graphics.fill(x, y, x + s, y + 1, withAlpha(0x60FFFFFF, fade));
                graphics.fill(x, y + s - 1, x + s, y + s, withAlpha(0x60000000, fade));
                graphics.pose().pushPose();
                // the glyph shrinks with the fitted wheel so it stays inside the tile
                graphics.pose().translate(x + s / 2f, y + s / 2f, 0f);
                graphics.pose().scale(menuScale, menuScale, 1f);
                button.icon().draw(graphics, this.font, -8, -8, withAlpha(hot ? 0xFF202020 : 0xFFFFFFFF, fade));
                graphics.pose().popPose();
            }
        }
    }

    private static int withAlpha(int argb, float alpha) {
        // Scales only the alpha byte: 0x90 (144) at fade 0.45 becomes 65.
        int a = Math.round((argb >>> 24) * Mth.clamp(alpha, 0f, 1f));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /** Fills an annulus sector as a fan of quads. */
    private static void sector(VertexConsumer buffer, Matrix4f pose, float cx, float cy,
                               float inner, float outer, float a0, float a1, int color) {
        // Roughly one segment per 0.08 rad, at least 2. A 12-wedge slice of 0.484 rad after gaps
        // gives 6.
        int segments = Math.max(2, (int) ((a1 - a0) / 0.08f));
        float step = (a1 - a0) / segments;
        for (int i = 0; i < segments; i++) {
            float f0 = a0 + i * step;
            float f1 = f0 + step;
            float cos0 = Mth.cos(f0);
            float sin0 = Mth.sin(f0);
            float cos1 = Mth.cos(f1);
            float sin1 = Mth.sin(f1);
            // The four corners go inner-start, inner-end, outer-end, outer-start, forming one quad
            // of the gui render type.
            buffer.addVertex(pose, cx + cos0 * inner, cy + sin0 * inner, 0f).setColor(color);
            buffer.addVertex(pose, cx + cos1 * inner, cy + sin1 * inner, 0f).setColor(color);
            buffer.addVertex(pose, cx + cos1 * outer, cy + sin1 * outer, 0f).setColor(color);
            buffer.addVertex(pose, cx + cos0 * outer, cy + sin0 * outer, 0f).setColor(color);
        }
    }

    private void hoverAt(double mouseX, double mouseY) {
        hovered = -1;
        hoveredButton = null;
        // a button under the cursor takes priority over the wheel
        for (Place place : Place.values()) {
            List<SideButton> buttons = buttons(place);
            for (int i = 0; i < buttons.size(); i++) {
                int[] box = boxOf(place, i, buttons.size());
                if (mouseX >= box[0] && mouseX < box[0] + box[2] && mouseY >= box[1] && mouseY < box[1] + box[2]) {
                    hoveredButton = buttons.get(i);
                    return;
                }
            }
        }
        // The slider sits over the ring area, so while the cursor is on it no wedge is hovered.
        if (slider != null && slider.isMouseOver(mouseX, mouseY)) {
            return; // the slider owns the cursor while hovered
        }
        // undo the wheel's fitting scale before measuring the cursor
        float dx = (float) ((mouseX - cx()) / menuScale);
        float dy = (float) ((mouseY - cy()) / menuScale);
        // The inner circle never hovers a wedge. There is no outer limit, so any point past OUTER
        // still hovers the wedge in that direction.
        if (options.isEmpty() || Mth.sqrt(dx * dx + dy * dy) < INNER) {
            return;
        }
        // atan2 returns (-π, π]; adding a quarter turn makes 0 point straight up, where wedge 0
        // starts, and negative angles are wrapped into [0, 2π).
        float angle = (float) Math.atan2(dy, dx) + Mth.HALF_PI;
        if (angle < 0) {
            angle += Mth.TWO_PI;
        }
        // The clamp guards against float rounding at a full turn. With 12 wedges the step is about
        // 0.524 rad; a cursor due right gives 0 + 1.571 rad, which is wedge 3.
        hovered = Mth.clamp((int) (angle / wedgeStep()), 0, options.size() - 1);
    }

    /**
     * Resolves the hover under the raw mouse position, for when no mouse move
     * has been delivered to the screen yet.
     */
    private void hoverAtCursor() {
        if (minecraft == null) {
            return;
        }
        // Converts raw window pixels to GUI coordinates, e.g. a 1920-pixel-wide window with a GUI
        // width of 480 divides by 4.
        double mouseX = minecraft.mouseHandler.xpos() * width / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * height / minecraft.getWindow().getScreenHeight();
        hoverAt(mouseX, mouseY);
    }

    private void pick(int index) {
        options.get(index).action().run();
        // mark it selected locally; currentAll is set too, so paging away and
        // back keeps the mark on this option
        current = index;
        // Stores the index within the full list, e.g. page 1, wedge 2 gives 14.
        currentAll = page * PAGE + index;
    }

    private static void clickSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        hoverAt(mouseX, mouseY); // ensure the target is current before acting
        if (button == 0 && hoveredButton != null) {
            clickSound();
            hoveredButton.action().run();
            return true;
        }
        if (button == 0 && hovered >= 0) {
            clickSound();
            pick(hovered);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (pageCount() > 1 && scrollY != 0) {
            // Scrolling down goes to the next page, scrolling up to the previous one.
            turnPage(scrollY < 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyReleased(int key, int scanCode, int modifiers) {
        // releasing the menu key picks the hovered wedge and closes
        if (ChiseledBlocksKeys.RADIAL.matches(key, scanCode)) {
            hoverAtCursor();
            // An option that is already current is not sent again. The menu closes either way,
            // even with nothing hovered.
            if (hovered >= 0 && hovered != current) {
                pick(hovered);
            }
            onClose();
            return true;
        }
        return super.keyReleased(key, scanCode, modifiers);
    }

    /** Slider over the tool's size values. */
    private final class SizeSlider extends AbstractSliderButton {
        SizeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(),
                    sliderValues.length > 1 ? sliderIndex / (double) (sliderValues.length - 1) : 0.0);
            updateMessage();
        }

        private int index() {
            // Rounds to the nearest stop: 0.6 across 5 values is 2.4, which gives index 2.
            return (int) Math.round(this.value * (sliderValues.length - 1));
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("chiseledblocks.radial.slider", sliderLabel, sliderValues[index()]));
        }

        @Override
        protected void applyValue() {
            int idx = index();
            // Snaps the knob to that stop and calls the action only when the index actually
            // changes.
            this.value = sliderValues.length > 1 ? idx / (double) (sliderValues.length - 1) : 0.0;
            if (idx != sliderIndex && sliderAction != null) {
                sliderIndex = idx;
                sliderAction.accept(sliderValues[idx]);
            }
        }
    }
}
